// Stand-in for the ByteDance CV effect SDK's "core" EffectManager (vendor sample module over a native render
// engine, not served by any registry). There is no effect engine in this build: nothing is applied, init answers
// failure, the setters answer false, and process() answers false so callers keep the original frame.
package com.bytedance.labcv.core.effect;

import android.content.Context;

import com.bytedance.labcv.core.license.EffectLicenseHelper;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;

public class EffectManager {
    /** BEF_RESULT_FAIL */
    private static final int NOT_AVAILABLE = -1;

    public EffectManager(Context context, EffectResourceHelper resourceProvider, EffectLicenseHelper licenseProvider) {
    }

    public int init() {
        return NOT_AVAILABLE;
    }

    public int destroy() {
        return NOT_AVAILABLE;
    }

    public boolean setComposeNodes(String[] nodes) {
        return false;
    }

    public boolean appendComposeNodes(String[] nodes) {
        return false;
    }

    public boolean updateComposerNodeIntensity(String path, String key, float value) {
        return false;
    }

    public boolean setFilter(String filter) {
        return false;
    }

    public boolean updateFilterIntensity(float intensity) {
        return false;
    }

    public void setCameraPosition(boolean isFront) {
    }

    public boolean process(int srcTexture, int dstTexture, int width, int height,
                           BytedEffectConstants.Rotation rotation, long timestamp) {
        return false;
    }
}
