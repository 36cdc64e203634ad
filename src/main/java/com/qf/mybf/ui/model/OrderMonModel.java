/*
 * Response model that extends BaseModel with order payment fields: an app id, an RSA key and its
 * type, an amount, and a result URL. All five are held as plain strings.
 */
package com.qf.mybf.ui.model;

public class OrderMonModel extends BaseModel {
    
    private String APPID;
    private String RSA_PRIVATE;
    private String RSA_TYPE;
    /**
     * The amount is a String, so any numeric use needs parsing by the caller.
     */
    private String orderRmb;
    private String resultUrl;

    public String getAPPID() {
        return APPID;
    }

    public void setAPPID(String APPID) {
        this.APPID = APPID;
    }

    public String getOrderRmb() {
        return orderRmb;
    }

    public void setOrderRmb(String orderRmb) {
        this.orderRmb = orderRmb;
    }

    public String getRSA_PRIVATE() {
        return RSA_PRIVATE;
    }

    public void setRSA_PRIVATE(String RSA_PRIVATE) {
        this.RSA_PRIVATE = RSA_PRIVATE;
    }

    public String getRSA_TYPE() {
        return RSA_TYPE;
    }

    public void setRSA_TYPE(String RSA_TYPE) {
        this.RSA_TYPE = RSA_TYPE;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }
}
