// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer; not served by any registry it can reach): the view
// that plays an SVGADrawable. There is no SVGA renderer in this build, so nothing ever plays: isAnimating() stays
// false and start/resume/stop have nothing to act on.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private SVGACallback callback;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return false;
    }

    public void startAnimation() {
    }

    public void pauseAnimation() {
        if (callback != null) callback.onPause();
    }

    public void resumeAnimation() {
    }

    public void stopAnimation() {
    }
}
