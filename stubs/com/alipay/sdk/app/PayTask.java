package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Stand-in for the Alipay SDK's payment task (billing service, not rebuilt): no payment is ever
 * made, and every order is answered unpaid. Only a test's own call may set another answer.
 */
public class PayTask {
    public static final Supplier<Map<String, String>> UNPAID = () -> {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "unpaid: no payment service in this build");
        result.put("result", "");
        return result;
    };

    /** For tests only. */
    public static Supplier<Map<String, String>> answer = UNPAID;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // orderInfo and showLoading are ignored here and the fixed answer comes back; the SDK runs
        // the payment for that order.
        return answer.get();
    }
}
