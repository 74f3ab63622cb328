/*
 * Static device-identifier helpers: getDeviceId and the deprecated getDeviceIdLegacy pass the
 * context straight to IdSupplier's current and legacy lookups, while the other two deprecated
 * methods ignore their arguments and never call IdSupplier.
 */
package deviceid;

import android.content.Context;

import idsupplier.IdSupplier;

public class DeviceIdHelper {
    /**
     * 获取设备唯一标识
     */
    static public String getDeviceId(Context context) {
        return IdSupplier.getId(context);
    }


    /**
     * 始终返回空字符串
     */
    @Deprecated
    static public String getLegacyValue(String fromPkgName, String servicePkgName, Context context) {
        return "";
    }

    /**
     * 空实现
     */
    @Deprecated
    static public void requestIdsLegacy(String fromPkgName, String servicePkgName, Context context, final IdCallback callback) {
    }

    @Deprecated
    static public String getDeviceIdLegacy(Context context) {
        return IdSupplier.getLegacyId(context);
    }
}
