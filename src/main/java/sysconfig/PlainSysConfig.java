/*
 * Writes one key's value into a named config preference file through ConfigPreferences, encrypted
 * with ConfigCipher's key; the method is class-synchronized, so writes from different threads run
 * one at a time.
 */
package sysconfig;

import android.content.Context;

import crypto.ConfigCipher;
import stringutil.StringUtil;

import java.util.HashMap;
import java.util.Map;

public final class PlainSysConfig {

    /**
     * 将某个key的某个value写到系统配置文件
     *
     * @param context        上下文
     */
    public synchronized static void writeValue(Context context, String configFileName, String configKey, String value) {
        // An empty file name, an empty key or a null context returns without writing anything.
        if (StringUtil.isEmpty(configFileName)) {
            return;
        }
        if (StringUtil.isEmpty(configKey)) {
            return;
        }
        if (null == context) {
            return;
        }
        // Any Throwable from encryption or storage is swallowed, so the caller gets no sign that
        // the write failed.
        try {
            String strConfig = ConfigCipher.encrypt(ConfigCipher.getKey(), value);
            Map<String, String> data = new HashMap<String, String>();
            data.put(configKey, strConfig);
            ConfigPreferences.putStrings(context, configFileName, data);

        } catch (Throwable e) {
        }
    }
}
