/*
 * Registration reply that adds a single code string to the base reply fields.
 */
package com.qf.mybf.ui.model;

/**
 * 注册验证码接口的返回, code 为需要填写的验证码
 */
public class RegistModel extends BaseModel {
    private String code;

    public String getCode() {
        return code;
    }
}
