// Stand-in for the Shuzilm trusted-device-ID SDK (its collector is native and its IDs come from Shuzilm's cloud;
// not served by any registry). There is no device-ID service in this build: every query answers NOT_AVAILABLE,
// a marker that says so (never empty, so callers that encrypt the ID still have input).
package cn.shuzilm.core;

import android.content.Context;

public class Main {
    public static final String NOT_AVAILABLE = "shuzilm-not-available";

    public static void init(Context context, String publicKey) {
    }

    public static void setConfig(String key, String value) {
    }

    public static String getQueryID(Context context, String channel, String message) {
        return NOT_AVAILABLE;
    }

    public static void getQueryID(Context context, String channel, String message, int option, Listener listener) {
        listener.handler(NOT_AVAILABLE);
    }
}
