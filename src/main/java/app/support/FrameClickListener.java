package app.support;

import android.view.View;
import android.widget.FrameLayout;

import com.stone.destiny.utils.DialogHelper;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Holds five frames and one handler, all fixed at construction, and forwards them on each click.
 */
public final class FrameClickListener implements View.OnClickListener {
    public final FrameLayout firstFrame;
    public final ObjectRef actionHandler;
    public final FrameLayout secondFrame;
    public final FrameLayout thirdFrame;
    public final FrameLayout fourthFrame;
    public final FrameLayout fifthFrame;

    public FrameClickListener(FrameLayout frameLayout, ObjectRef actionHandler, FrameLayout frameLayout2, FrameLayout frameLayout3, FrameLayout frameLayout4, FrameLayout frameLayout5) {
        firstFrame = frameLayout;
        this.actionHandler = actionHandler;
        secondFrame = frameLayout2;
        thirdFrame = frameLayout3;
        fourthFrame = frameLayout4;
        fifthFrame = frameLayout5;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Frames go in constructor order, with the clicked view last.
        DialogHelper.bindCategoryTabs(firstFrame, actionHandler, secondFrame, thirdFrame, fourthFrame, fifthFrame, view);
    }
}
