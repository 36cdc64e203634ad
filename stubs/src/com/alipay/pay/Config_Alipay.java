// Stand-in for the Alipay demo's Config_Alipay (com.alipay.pay, not part of any served SDK): the
// app id, PKCS8 private key and notify url of the current order, set from the server's answer.
package com.alipay.pay;

public class Config_Alipay {
    public static String APPID = "";
    public static String RSA_PRIVATE = "";
    public static String NOTIFY_URL = "";
}
