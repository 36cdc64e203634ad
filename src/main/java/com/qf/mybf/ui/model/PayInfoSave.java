/*
 * One process-wide object that carries the current order from the moment it is placed until
 * payment starts. Each setter overwrites in place, so a new order replaces the old one, and
 * nothing survives a process restart.
 */
package com.qf.mybf.ui.model;

/**
 * 当前支付订单的信息, 下单时保存, 发起支付时读取
 */
public class PayInfoSave {
    /**
     * Created eagerly when the class loads.
     */
    private static final PayInfoSave instance = new PayInfoSave();
    private String userId;      // 充值人id
    private String money;       // 充值金额
    private String payType;     // 充值方式
    private String app_order_no; // 订单编号
    private boolean rsa2;       // 签名类型是否 RSA2
    private String from_model;  // 发起支付的页面

    public static PayInfoSave getInstance() {
        return instance;
    }

    /**
     * The private constructor leaves getInstance as the only way to reach the object.
     */
    private PayInfoSave() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getApp_order_no() {
        return app_order_no;
    }

    public void setApp_order_no(String app_order_no) {
        this.app_order_no = app_order_no;
    }

    public boolean isRsa2() {
        return rsa2;
    }

    public void setRsa2(boolean rsa2) {
        this.rsa2 = rsa2;
    }

    public void setFrom_model(String from_model) {
        this.from_model = from_model;
    }
}
