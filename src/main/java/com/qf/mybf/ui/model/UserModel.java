/*
 * Login and register reply filled by Gson; every field is read-only.
 */
package com.qf.mybf.ui.model;

/**
 * 登录/注册接口的返回: 用户, 首页类型 nativeFlag(0 网页首页, 1 原生标签页), 网页地址 sendUrl,
 * 标签页地址 url1..url4, 消息数 msgCount
 */
public class UserModel extends BaseModel {
    private User user;
    /**
     * Gson leaves this at 0 when the key is missing, which selects the web home page.
     */
    private int nativeFlag;
    private String sendUrl;
    private String url1;
    private String url2;
    private String url3;
    private String url4;
    private int msgCount;

    public User getUser() {
        return user;
    }

    public int getNativeFlag() {
        return nativeFlag;
    }

    public String getSendUrl() {
        return sendUrl;
    }

    public String getUrl1() {
        return url1;
    }

    public String getUrl2() {
        return url2;
    }

    public String getUrl3() {
        return url3;
    }

    public String getUrl4() {
        return url4;
    }

    public int getMsgCount() {
        return msgCount;
    }
}
