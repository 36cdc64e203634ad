/*
 * Logged-in user stored as JSON. id has no setter and is filled only by Gson. The field names
 * follow the server keys, so renaming one breaks both server parsing and saved copies.
 */
package com.qf.mybf.ui.model;

/**
 * 登录用户, 由 LUserUtil 以 JSON 保存; 字段名即服务端的键
 */
public class User {
    private int id;
    private String unionid;
    private String user_name;
    private String user_img;

    public int getId() {
        return id;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }
}
