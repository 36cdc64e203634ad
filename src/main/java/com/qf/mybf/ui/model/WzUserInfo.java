/*
 * Response model that extends BaseModel with balance fields: two amounts stored as doubles and a
 * third kept as a String.
 */
package com.qf.mybf.ui.model;

public class WzUserInfo extends BaseModel {

    private double account_money; // 宝币
    private double user_rmb_balance; // 指导员金额

    /**
     * Unlike the two balances above, this is a String, so callers must parse it before comparing
     * or adding it.
     */
    private String play_money; // 玩家金额

    public double getAccount_money() {
        return account_money;
    }

    public void setAccount_money(double account_money) {
        this.account_money = account_money;
    }

    public double getUser_rmb_balance() {
        return user_rmb_balance;
    }

    public void setUser_rmb_balance(double user_rmb_balance) {
        this.user_rmb_balance = user_rmb_balance;
    }

    public String getPlay_money() {
        return play_money;
    }

    public void setPlay_money(String play_money) {
        this.play_money = play_money;
    }
}
