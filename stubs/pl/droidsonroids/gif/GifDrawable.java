// Stand-in for android-gif-drawable (pl.droidsonroids.gif; the real AAR decodes through native code that cannot
// load on the JVM). This drawable shows the GIF's first frame, decoded with BitmapFactory; it does not animate,
// so reset(), setLoopCount() and setSpeed() have no frames to act on.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class GifDrawable extends Drawable implements Animatable {
    private final Bitmap firstFrame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private boolean running = true;

    public GifDrawable(Resources res, int id) throws IOException {
        firstFrame = BitmapFactory.decodeResource(res, id);
        if (firstFrame == null) throw new IOException("cannot decode GIF resource " + id);
    }

    public void reset() {
        invalidateSelf();
    }

    public void setLoopCount(int loopCount) {
    }

    public void setSpeed(float factor) {
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(firstFrame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return firstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return firstFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
