// Stand-in for the Alipay SDK (needs the Alipay app and Alipay's cloud; not served by any registry it can reach).
// No payment can be made in this build: payV2 answers resultStatus "6001" (the user cancelled), i.e. unpaid.
// Only a test may set another answer, through setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> testResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result the next payV2 calls answer; null restores the unpaid answer. */
    public static synchronized void setResultForTest(Map<String, String> result) {
        testResult = result == null ? null : new HashMap<>(result);
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            if (testResult != null) return new HashMap<>(testResult);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not available in this build: payment cancelled");
        return result;
    }
}
