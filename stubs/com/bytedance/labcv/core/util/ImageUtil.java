// Stand-in for the ByteDance CV effect SDK's "core" ImageUtil (vendor sample module of GL texture helpers, not
// served by any registry). There is no GL in this build: every conversion answers NO_TEXTURE (-1).
package com.bytedance.labcv.core.util;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;

import java.nio.ByteBuffer;

public class ImageUtil {
    private static final int NO_TEXTURE = -1;

    public static class Transition {
        public Transition scale(float x, float y) {
            return this;
        }
    }

    public int prepareTexture(int width, int height) {
        return NO_TEXTURE;
    }

    public int transferTextureToTexture(int texture, BytedEffectConstants.TextureFormat inputFormat,
                                        BytedEffectConstants.TextureFormat outputFormat, int width, int height,
                                        Transition transition) {
        return NO_TEXTURE;
    }

    public int transferYUVToTexture(ByteBuffer yBuffer, ByteBuffer vuBuffer, int width, int height,
                                    Transition transition) {
        return NO_TEXTURE;
    }

    public void release() {
    }
}
