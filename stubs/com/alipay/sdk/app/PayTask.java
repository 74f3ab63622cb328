// Stand-in for the Alipay SDK (needs the Alipay app and Alipay's cloud; not served by any registry it can reach).
// No payment can be made in this build: payV2 answers resultStatus "6001" (the user cancelled), i.e. unpaid.
// Only a test may set another answer, through setResultForTest or setPayerForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class PayTask {
    private static Function<String, Map<String, String>> testPayer;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result the next payV2 calls answer; null restores the unpaid answer. */
    public static synchronized void setResultForTest(Map<String, String> result) {
        setPayerForTest(result == null ? null : orderInfo -> result);
    }

    /** For tests only: payV2 answers what the test's function gives for the order string; null restores unpaid. */
    public static synchronized void setPayerForTest(Function<String, Map<String, String>> payer) {
        testPayer = payer;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Function<String, Map<String, String>> payer;
        synchronized (PayTask.class) {
            payer = testPayer;
        }
        if (payer != null) return new HashMap<>(payer.apply(orderInfo));
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not available in this build: payment cancelled");
        return result;
    }
}
