/*
 * Read-only holder for one reading's gas number, money and date, each kept as the string passed
 * in, with no checks or parsing.
 */
package com.example.administrator.xgrq.bean;

/**
 * Describe: one meter reading of a house
 */
public class HistoryInfo {
    private String gasNumber;
    private String money;
    private String date;

    public HistoryInfo(String gasNumber, String money, String date) {
        this.gasNumber = gasNumber;
        this.money = money;
        this.date = date;
    }

    public String getGasNumber() {
        return gasNumber;
    }

    public String getMoney() {
        return money;
    }

    public String getDate() {
        return date;
    }
}
