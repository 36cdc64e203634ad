/*
 * Four relative tab addresses with setters, so it can be built locally and sent as an EventMain
 * payload. Prefix each address with Config.URL_SERVER at the time of use, because that server
 * value can change.
 */
package com.qf.mybf.ui.model;

/**
 * 四个标签页的相对地址, 使用时拼在 Config.URL_SERVER 之后
 */
public class UrlInfo {
    private String url1;
    private String url2;
    private String url3;
    private String url4;

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public String getUrl3() {
        return url3;
    }

    public void setUrl3(String url3) {
        this.url3 = url3;
    }

    public String getUrl4() {
        return url4;
    }

    public void setUrl4(String url4) {
        this.url4 = url4;
    }
}
