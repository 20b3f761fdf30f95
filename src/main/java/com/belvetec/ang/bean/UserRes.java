/*
 * Reply of the user lookup, whose data object holds nickname and avatar. HomeActivity parses it,
 * and SpManager keeps its DataDTO as a JSON string and reads it back.
 */
package com.belvetec.ang.bean;

public class UserRes {

    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {

        private String nickname;
        private String avatar;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
