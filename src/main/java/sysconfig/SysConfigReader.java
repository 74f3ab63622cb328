/*
 * Reads a named value from system properties first, and falls back to a file under .SystemConfig
 * when that read is empty or throws.
 */
package sysconfig;

import stringutil.StringUtil;

import java.io.File;

/**
 * 先读取系统属性，为空时从配置文件读取
 */
public final class SysConfigReader {

    public static String readValue(String prop) {
        String result = "";
        try {
            result = SystemPropertyReader.read(prop);
        } catch (Throwable e) {
        }

        if (StringUtil.isEmpty(result)) {
            result = ConfigFileReader.read(".SystemConfig" + File.separator + prop);
        }
        return result;
    }
}
