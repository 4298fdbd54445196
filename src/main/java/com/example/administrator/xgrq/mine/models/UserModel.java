/*
 * Reads and writes user settings in the private SharedPreferences file named by USER_INFO. Writes
 * use apply, so they take effect in memory at once and reach disk in the background, and the
 * getters fall back to fixed defaults when a key is missing.
 */
package com.example.administrator.xgrq.mine.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Describe: operate SharedPreferences about user data
 */
public class UserModel implements IUserModel {
    private SharedPreferences sp;

    public UserModel(Context context) {
        sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
    }

    @Override
    public void setUsername(String username) {
        // Switching to a different username clears the saved password and current account and
        // turns remember-password back on; saving the same name keeps them.
        if (!sp.getString(USER_NAME, "").equals(username)) {     //username is not equals
            sp.edit()
                    .putString(PASSWORD, "")
                    .putBoolean(RMB_PSW, true)
                    .putString(CUR_ACC_NUM, "")
                    .apply();
        }
        sp.edit().putString(USER_NAME, username).apply();
    }

    @Override
    public void setPassword(String password) {
        try {
            sp.edit()
                    .putString(PASSWORD, Base64.encodeToString(password.getBytes("utf-8"), Base64.DEFAULT)).apply();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setRmbPsw(boolean rmd) {
        sp.edit().putBoolean(RMB_PSW, rmd).apply();
    }

    @Override
    public void setCurAccountNum(String accountNum) {
        sp.edit().putString(CUR_ACC_NUM, accountNum).apply();
    }

    @Override
    public void setIp(String ip) {
        sp.edit().putString(IP, ip).apply();
    }

    @Override
    public String getUsername() {
        return sp.getString(USER_NAME, "");
    }

    @Override
    public String getPassword() {
        return new String(Base64.decode(sp.getString(PASSWORD, ""), Base64.DEFAULT));
    }

    @Override
    public boolean getRmbPsw() {
        return sp.getBoolean(RMB_PSW, true);
    }

    @Override
    public String getCurAccountNum() {
        // The default applies only if the key was never written; after setUsername switches users,
        // the stored value is an empty string instead.
        return sp.getString(CUR_ACC_NUM, "暂无");
    }

    @Override
    public String getIp() {
        return sp.getString(IP, "203.0.113.10:7003");
    }

}
