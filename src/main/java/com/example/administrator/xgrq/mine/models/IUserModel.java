/*
 * Holds the SharedPreferences file name and the keys under which UserModel stores the username,
 * encoded password, remember flag, current account number and server host. Each setter pairs with
 * a getter that reads the same key.
 */
package com.example.administrator.xgrq.mine.models;

/**
 * Describe: operate SharedPreferences about user data
 */
public interface IUserModel {
    String USER_INFO = "user_info";
    String USER_NAME = "USERNAME";
    String PASSWORD = "PASSWORD";
    String RMB_PSW = "REMEMBER";
    String CUR_ACC_NUM = "CUR_ACCOUNT_NUM"; //current account number
    String IP = "IP";
    String USER_ID = "USER_ID";

    void setUsername(String username);

    void setPassword(String password);

    void setRmbPsw(boolean rmd);

    void setCurAccountNum(String accountNum);

    void setIp(String ip);

    String getUsername();

    String getPassword();

    boolean getRmbPsw();

    String getCurAccountNum();

    String getIp();
}
