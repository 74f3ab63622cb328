// Stand-in for the XPopup library (com.lxj.xpopup; not served by any registry): a small working replacement,
// written from the project's callers. The popup is a full-screen view holding the inflated getImplLayoutId()
// layout; show() puts it in a dialog window over the activity (or, in view mode, into the activity's own window).
// No show/dismiss animations and no drag-to-dismiss.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.List;

public abstract class BasePopupView extends FrameLayout implements LifecycleOwner {
    public PopupInfo popupInfo = new PopupInfo();
    protected View popupImplView;

    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private final LifecycleEventObserver hostObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) {
            dismiss();
            destroy();
        }
    };
    private Dialog dialog;
    private boolean created;
    private boolean showing;
    private boolean destroyed;

    public BasePopupView(Context context) {
        super(context);
    }

    /** Layout inflated into the popup. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Largest width of the popup content in pixels; 0 for no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    /** Largest height of the popup content in pixels; 0 for no limit. */
    protected int getMaxHeight() {
        return 0;
    }

    /** Fixed height of the popup content in pixels; 0 to keep the layout's own height. */
    protected int getPopupHeight() {
        return 0;
    }

    /** Simple class names of fragments the popup adds to the activity; they are removed when it is destroyed. */
    protected List<String> getInternalFragmentNames() {
        return null;
    }

    /** Called once, after the layout is inflated and before the popup is first shown. */
    protected void onCreate() {
    }

    /** Called after the popup is shown and laid out. */
    protected void onShow() {
    }

    /** Called after the popup is dismissed. */
    protected void onDismiss() {
    }

    /** Called when the popup is destroyed: on dismiss with isDestroyOnDismiss, or when its activity is destroyed. */
    protected void onDestroy() {
    }

    /** Return true when the back press was handled here; otherwise the popup is dismissed if the settings allow it. */
    protected boolean onBackPressed() {
        return false;
    }

    int implGravity() {
        return 0;
    }

    void onImplViewAdded(View implView) {
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public boolean isShow() {
        return showing;
    }

    public BasePopupView show() {
        Activity activity = findActivity(getContext());
        if (showing || destroyed || activity == null || activity.isFinishing()) {
            return this;
        }
        if (!created) {
            created = true;
            popupImplView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            ((LayoutParams) popupImplView.getLayoutParams()).gravity = implGravity();
            addView(popupImplView);
            onImplViewAdded(popupImplView);
            if (activity instanceof LifecycleOwner) {
                ((LifecycleOwner) activity).getLifecycle().addObserver(hostObserver);
            }
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            onCreate();
        }
        setBackgroundColor(popupInfo.hasShadowBg ? 0x80000000 : 0);
        if (popupInfo.isViewMode) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setFocusableInTouchMode(true);
            requestFocus();
        } else {
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {
                @Override
                public void onBackPressed() {
                    handleBackPressed();
                }
            };
            dialog.setContentView(this);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();
        }
        showing = true;
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        post(() -> {
            if (showing) {
                onShow();
            }
        });
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onDismiss();
        if (popupInfo.isDestroyOnDismiss) {
            destroy();
        }
    }

    private void destroy() {
        if (destroyed || !created) {
            return;
        }
        destroyed = true;
        Activity activity = findActivity(getContext());
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().removeObserver(hostObserver);
        }
        List<String> fragmentNames = getInternalFragmentNames();
        if (fragmentNames != null && activity instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (!manager.isStateSaved() && !manager.isDestroyed()) {
                FragmentTransaction transaction = manager.beginTransaction();
                for (Fragment fragment : manager.getFragments()) {
                    if (fragmentNames.contains(fragment.getClass().getSimpleName())) {
                        transaction.remove(fragment);
                    }
                }
                transaction.commitNowAllowingStateLoss();
            }
        }
        onDestroy();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    private void handleBackPressed() {
        if (!onBackPressed() && popupInfo.isDismissOnBackPressed) {
            dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (popupInfo.isViewMode && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                handleBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Touches that no child takes end here: a tap outside the content may dismiss; nothing passes through. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && popupImplView != null && popupInfo.isDismissOnTouchOutside) {
            Rect bounds = new Rect();
            popupImplView.getHitRect(bounds);
            if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                dismiss();
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (popupImplView != null && getPopupHeight() > 0) {
            popupImplView.getLayoutParams().height = getPopupHeight();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (popupImplView == null) {
            return;
        }
        int width = popupImplView.getMeasuredWidth();
        int height = popupImplView.getMeasuredHeight();
        int maxWidth = getMaxWidth();
        int maxHeight = getMaxHeight();
        boolean tooWide = maxWidth > 0 && width > maxWidth;
        boolean tooHigh = maxHeight > 0 && height > maxHeight;
        if (tooWide || tooHigh) {
            popupImplView.measure(
                    MeasureSpec.makeMeasureSpec(tooWide ? maxWidth : width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tooHigh ? maxHeight : height, MeasureSpec.EXACTLY));
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
