/*
 * Keeps login state in utilcode's default SPUtils store, each value under its own key. Token,
 * account, password and company are stored as strings, and the user profile as a JSON string.
 * Every getter reads the store anew, so a value set anywhere is seen at once.
 */
package com.belvetec.ang.constant;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.belvetec.ang.bean.UserRes;

/**
 * 本地保存的登录信息
 */
public class SpManager {

    private static final String TOKEN = "token";
    private static final String ACCOUNT = "account";
    private static final String PWD = "pwd";
    private static final String COMPANY_ID = "companyId";
    private static final String COMPANY_NAME = "companyName";
    private static final String USER_INFO = "userInfo";

    public static String getToken() {
        // A missing string value reads back as an empty string, so callers test it with isEmpty.
        return SPUtils.getInstance().getString(TOKEN, "");
    }

    public static void setToken(String token) {
        SPUtils.getInstance().put(TOKEN, token);
    }

    public static String getAccount() {
        return SPUtils.getInstance().getString(ACCOUNT, "");
    }

    public static void setAccount(String account) {
        SPUtils.getInstance().put(ACCOUNT, account);
    }

    public static String getPwd() {
        return SPUtils.getInstance().getString(PWD, "");
    }

    public static void setPwd(String pwd) {
        SPUtils.getInstance().put(PWD, pwd);
    }

    public static String getCompanyId() {
        return SPUtils.getInstance().getString(COMPANY_ID, "");
    }

    public static void setCompanyId(String companyId) {
        SPUtils.getInstance().put(COMPANY_ID, companyId);
    }

    public static String getCompanyName() {
        return SPUtils.getInstance().getString(COMPANY_NAME, "");
    }

    public static void setCompanyName(String companyName) {
        SPUtils.getInstance().put(COMPANY_NAME, companyName);
    }

    public static UserRes.DataDTO getUserInfo() {
        // Defaults to null when nothing was stored; otherwise the stored JSON is parsed back into
        // UserRes.DataDTO.
        return JSON.parseObject(SPUtils.getInstance().getString(USER_INFO, null), UserRes.DataDTO.class);
    }

    public static void setUserInfo(UserRes.DataDTO user) {
        SPUtils.getInstance().put(USER_INFO, JSON.toJSONString(user));
    }

    public static void clearAll() {
        // Removes every key in the default store, not just the six declared here.
        SPUtils.getInstance().clear();
    }
}
