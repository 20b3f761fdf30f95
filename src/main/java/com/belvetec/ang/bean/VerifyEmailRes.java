/*
 * Reply whose data object holds a single uuid string, filled by fastjson through the setters.
 */
package com.belvetec.ang.bean;

public class VerifyEmailRes {

    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {

        private String uuid;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
