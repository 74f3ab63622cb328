// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer; not served by any registry it can reach). There is
// no SVGA decoder in this build: every decode reports onError(), on the main thread as the real parser does.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URL;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private static final SVGAParser shareParser = new SVGAParser(null);

    public SVGAParser(Context context) {
    }

    public static SVGAParser shareParser() {
        return shareParser;
    }

    public void init(Context context) {
    }

    public void setFrameSize(int frameWidth, int frameHeight) {
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        Log.w("SVGAParser", "no SVGA decoder in this build, cannot decode " + url);
        new Handler(Looper.getMainLooper()).post(callback::onError);
    }
}
