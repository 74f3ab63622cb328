package app.touch;

import android.graphics.PointF;
import android.view.View;

import td.j_2;

public class TouchGuard implements j_2 {

    public boolean enabled = true;

    public PointF point;

    public j_2 delegate;

    // A set delegate decides; otherwise the view is checked at the last touch point.
    @Override
    public boolean a(View child) {
        if (delegate != null) {
            return delegate.a(child);
        } else {
            return vd.a_2.b(child, point);
        }
    }

    /**
     * Same precedence as a: a delegate decides alone and enabled is ignored; otherwise point and
     * enabled are both passed on.
     */
    @Override
    public boolean b(View child) {
        if (delegate != null) {
            return delegate.b(child);
        } else {
            return vd.a_2.a(child, point, enabled);
        }
    }
}
