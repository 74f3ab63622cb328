/*
 * Reads and writes single config values stored encrypted in a named preference file. writeValue
 * encrypts with ConfigCipher's key and stores the result through ConfigPreferences, and readValue
 * fetches the stored text and decrypts it with the same key. Both methods lock on this class
 * object, so a read here never overlaps a write here.
 */
package sysconfig;

import android.content.Context;

import crypto.ConfigCipher;
import stringutil.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class SecureSysConfig {

    /**
     * 从系统配置文件获取指定key的value
     *
     * @param context        上下文
     */

    public static String readValue(Context context, String configFileName, String configKey) {
        synchronized (SecureSysConfig.class) {
            String result = null;
            // A null context, an empty file name or an empty key yields null without touching
            // storage.
            if (null == context) {
                return null;
            }
            if (StringUtil.isEmpty(configFileName)) {
                return null;
            }
            if (StringUtil.isEmpty(configKey)) {
                return null;
            }

            try {
                // A missing key comes back as the empty default, which skips decryption and leaves
                // result null.
                String config = ConfigPreferences.getString(context, configFileName, configKey, "");
                if (!StringUtil.isEmpty(config)) {
                    result = ConfigCipher.decrypt(ConfigCipher.getKey(), config);
                }
            } catch (Throwable e) {

            }

            // result also stays null if decryption throws, because the catch swallows every
            // Throwable.
            return result;
        }
    }

    /**
     * 将某个key的某个value写到系统配置文件
     *
     * @param context        上下文
     */
    public static void writeValue(Context context, String configFileName, String configKey, String value) {
        synchronized (SecureSysConfig.class) {
            if (StringUtil.isEmpty(configFileName)) {
                return;
            }
            if (StringUtil.isEmpty(configKey)) {
                return;
            }
            if (null == context) {
                return;
            }
            try {
                // Encryption and storage errors alike are swallowed, so a failed write is silent
                // to the caller.
                String strConfig = ConfigCipher.encrypt(ConfigCipher.getKey(), value);
                Map<String, String> data = new HashMap<String, String>();
                data.put(configKey, strConfig);
                ConfigPreferences.putStrings(context, configFileName, data);

            } catch (Throwable e) {
            }
        }
    }
}
