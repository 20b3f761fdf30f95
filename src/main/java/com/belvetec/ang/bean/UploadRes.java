/*
 * Reply with one string data field, filled by JSON parsing.
 */
package com.belvetec.ang.bean;

public class UploadRes {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
