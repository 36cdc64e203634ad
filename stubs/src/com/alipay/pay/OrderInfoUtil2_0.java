// Stand-in for the Alipay demo's OrderInfoUtil2_0 (com.alipay.pay, not part of any served SDK):
// builds the alipay.trade.app.pay order string and signs it (RSA2 = SHA256withRSA, RSA =
// SHA1withRSA) with the PKCS8 base64 private key given.
package com.alipay.pay;

import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderInfoUtil2_0 {

    /** 订单参数：app_id、biz_content(订单号、金额)、签名类型、时间戳等 */
    public static Map<String, String> buildOrderParamMap(String appId, String orderNo, String money, boolean rsa2) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("app_id", appId);
        JSONObject biz = new JSONObject();
        try {
            biz.put("timeout_express", "30m");
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            biz.put("total_amount", money);
            biz.put("subject", "充值");
            biz.put("out_trade_no", orderNo);
        } catch (JSONException e) {
            Log.w("OrderInfoUtil2_0", e);
        }
        map.put("biz_content", biz.toString());
        map.put("charset", "utf-8");
        map.put("method", "alipay.trade.app.pay");
        map.put("sign_type", rsa2 ? "RSA2" : "RSA");
        map.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        map.put("version", "1.0");
        if (Config_Alipay.NOTIFY_URL != null && !Config_Alipay.NOTIFY_URL.isEmpty()) {
            map.put("notify_url", Config_Alipay.NOTIFY_URL);
        }
        return map;
    }

    /** key=urlencode(value)&... */
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /** "sign=" + urlencode(签名)，签名串为按 key 排序的 key=value&... */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        String sign = "";
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(spec));
            signature.update(join(map, false).getBytes("UTF-8"));
            sign = URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            Log.w("OrderInfoUtil2_0", "sign failed", e);
        }
        return "sign=" + sign;
    }

    private static String join(Map<String, String> map, boolean encode) {
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // Alipay's signing rule drops parameters with empty values, but this join keeps them
            // as "key=" in both the signed string and the order string, so an empty app id is
            // signed too.
            String value = map.get(key) != null ? map.get(key) : "";
            if (sb.length() > 0) sb.append('&');
            try {
                sb.append(key).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
