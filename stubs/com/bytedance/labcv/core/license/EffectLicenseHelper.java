// Stand-in for the ByteDance CV effect SDK's "core" EffectLicenseHelper (vendor sample module, not served by any
// registry): the licence provider handed to EffectManager. The stand-in EffectManager checks no licence and
// applies no effect.
package com.bytedance.labcv.core.license;

import android.content.Context;

public class EffectLicenseHelper {
    private static EffectLicenseHelper instance;

    private EffectLicenseHelper() {
    }

    public static synchronized EffectLicenseHelper getInstance(Context context) {
        if (instance == null) instance = new EffectLicenseHelper();
        return instance;
    }
}
