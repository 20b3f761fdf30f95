/*
 * Login reply as fastjson reads it through the getters and setters: a data object whose only field
 * is accessToken.
 */
package com.belvetec.ang.bean;

public class BaseResLogin {

    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {

        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }
    }
}
