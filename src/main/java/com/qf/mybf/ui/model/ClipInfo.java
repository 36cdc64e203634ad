/*
 * Plain holder that pairs an integer user id with an order key string, read and written only
 * through its getters and setters.
 */
package com.qf.mybf.ui.model;

public class ClipInfo {
    private int userId;//用户id
    private String orderKey;


    public String getOrderKey() {
        return orderKey;
    }

    public void setOrderKey(String orderKey) {
        this.orderKey = orderKey;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
