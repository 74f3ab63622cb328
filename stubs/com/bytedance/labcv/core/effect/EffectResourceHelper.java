// Stand-in for the ByteDance CV effect SDK's "core" EffectResourceHelper (vendor sample module, not served by any
// registry): the resource provider handed to EffectManager. The stand-in EffectManager loads no resources.
package com.bytedance.labcv.core.effect;

import android.content.Context;

public class EffectResourceHelper {
    public EffectResourceHelper(Context context) {
    }
}
