// Stand-in for the Alipay demo's PayResult (com.alipay.pay, not part of any served SDK): reads the
// map PayTask.payV2 returns.
package com.alipay.pay;

import java.util.Map;

public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
