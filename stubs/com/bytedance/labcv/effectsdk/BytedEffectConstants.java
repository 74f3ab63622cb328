// Stand-in for the BytePlus/ByteDance CV effect SDK (vendor AAR with native code, not served by any registry):
// the constants the app uses.
package com.bytedance.labcv.effectsdk;

public class BytedEffectConstants {
    public enum TextureFormat {
        Texure2D,
        Texture_Oes
    }

    public enum Rotation {
        CLOCKWISE_ROTATE_0
    }
}
