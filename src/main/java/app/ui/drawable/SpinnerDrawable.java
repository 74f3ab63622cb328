/*
 * Draws twelve capsule spokes in a ring whose opacity increases from spoke to spoke, and turns the
 * ring in 30-degree jumps. start registers this object with a ValueAnimator. Each update snaps the
 * value to a multiple of 30 and invalidates, and draw rotates the canvas by that angle. The spoke
 * path is cached and rebuilt only when the bounds size changes.
 */
package app.ui.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

import androidx.annotation.NonNull;

/**
 * 绘制一个不断旋转的图标，随着不断旋转，他的alpha也在变化
 */
public class SpinnerDrawable extends BasePaintDrawable implements Animatable, ValueAnimator.AnimatorUpdateListener {
    public ValueAnimator animator;

    public int lastWidth = 0;

    public int lastHeight = 0;

    public int angle = 0;

    public Path path = new Path();

    public SpinnerDrawable() {
        // The range 30 to 3600 over 10 seconds is about ten turns, one per second. A null
        // interpolator means linear progress, and the animation restarts forever.
        ValueAnimator ofInt = ValueAnimator.ofInt(30, 3600);
        this.animator = ofInt;
        ofInt.setDuration(10000L);
        this.animator.setInterpolator(null);
        this.animator.setRepeatCount(-1);
        this.animator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(@NonNull Canvas canvas) {
        //计算大小
        int i;
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // Spoke radius scales with width, so 44 px gives 2, and it never falls below 1.
        float max = Math.max(1.0f, width / 22.0f);
        // Both cached sizes start at 0, so the first draw with non-empty bounds builds the path. A
        // 0x0 bound leaves the path empty.
        if (this.lastWidth != width || this.lastHeight != height) {
            this.path.reset();
            Path path = this.path;
            // With width 44 and radius 2, the capsule spans x 32 to 44 at mid-height, hugging the
            // right edge so rotation about the center fans it out.
            float widthF = width;
            float heightF = height;
            float centerY = heightF / 2.0f;
            //绘制一个圆圈，圆心在右边
            path.addCircle(widthF - max, centerY, max, Path.Direction.CW);
            //绘制一个矩形，高度与圆环直径其实是一样的
            this.path.addRect(widthF - (max * 5.0f), centerY - max, widthF - max, centerY + max, Path.Direction.CW);
            //绘制一个圆形，从左边开始
            this.path.addCircle(widthF - (max * 5.0f), heightF / 2.0f, max, Path.Direction.CW);
            this.lastWidth = width;
            this.lastHeight = height;
        }
        // save and restore keep the thirteen cumulative rotate calls from affecting later drawing
        // on this canvas.
        canvas.save();
        //旋转
        canvas.rotate(this.angle, width / 2.0f, height / 2.0f);
        //每次旋转30度
        for (i = 0; i < 12; i++) {
            // Alpha starts at 68 and rises by 17 per spoke, so each later spoke is more opaque.
            this.paint.setAlpha((i + 4) * 17);
            //canvas不需要老是save,他会在前面的基础添加
            canvas.rotate(30.0f, width / 2.0f, height / 2.0f);
            // Spoke i sits at angle plus 30 times (i + 1), so the last spoke, at alpha 255, lands
            // back on the base angle.
            canvas.drawPath(this.path, this.paint);
        }
        canvas.restore();
    }

    @Override // android.graphics.drawable.Animatable
    public boolean isRunning() {
        return this.animator.isRunning();
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Integer division snaps the value to a multiple of 30. For example, 47 becomes 30 and 89
        // becomes 60, so the ring jumps a whole spoke at a time.
        this.angle = (((Integer) valueAnimator.getAnimatedValue()).intValue() / 30) * 30;
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Animatable
    public void start() {
        // The isRunning check keeps repeated start calls from registering this listener twice.
        if (!this.animator.isRunning()) {
            this.animator.addUpdateListener(this);
            this.animator.start();
        }
    }

    @Override // android.graphics.drawable.Animatable
    public void stop() {
        if (this.animator.isRunning()) {
            // Clearing listeners before cancel lets a later start re-add this listener once. Other
            // animator listeners are dropped too and get no cancel callback.
            this.animator.removeAllListeners();
            this.animator.removeAllUpdateListeners();
            this.animator.cancel();
        }
    }
}
