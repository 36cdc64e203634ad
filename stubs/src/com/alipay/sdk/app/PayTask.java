// Stand-in for the Alipay app-pay SDK's PayTask (com.alipay.sdk.app; the served SDK needs Alipay's
// app and servers). Billing stays in force: payV2 answers unpaid, resultStatus "6001" (user left
// the payment), which the app shows as "支付失败".
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** 在子线程调用；返回 resultStatus / result / memo */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = "6001";
        Log.i("PayTask", "payV2 from " + activity + " order=" + orderInfo + " -> " + status);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
