package com.qf.mybf.ui.model;

/**
 * 文章保存接口的返回: code "200" 成功, url 为保存后的地址
 */
public class FlashUrl {
    private String code;
    private String url;

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
