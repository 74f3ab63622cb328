package idsupplier;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device identifiers for DeviceIdHelper.
 */
public final class IdSupplier {
    private static final String PREFS_NAME = "device_id";
    private static final String KEY_ID = "id";

    private IdSupplier() {
    }

    /**
     * A random UUID made on first use and kept in the app's preferences, so it stays the same until
     * the app's data is cleared.
     */
    public static synchronized String getId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    /**
     * The older identifier: the system ANDROID_ID, or "" when the system has none.
     */
    public static String getLegacyId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
