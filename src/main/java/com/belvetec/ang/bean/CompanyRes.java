/*
 * Reply whose data field is a single string, filled by JSON parsing.
 */
package com.belvetec.ang.bean;

public class CompanyRes {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
