/*
 * Supplies a BaseActivity with no content layout id of its own, empty init hooks and a lazy
 * view-lookup cache. On creation it sets window flags so the screen turns on and the activity can
 * appear over the lock screen. findCachedView fills viewCache44 on demand, and clearViewCache
 * empties it.
 */
package com.stone.destiny.activity.live.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.stone.destiny.activity.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmptyBaseActivity extends BaseActivity {
    // Views already looked up by findCachedView, keyed by id
    @NotNull
    public Map<Integer, View> viewCache44 = new LinkedHashMap<>();


    @Override
    public int getContentLayoutId() {
        return -1;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public boolean useImmersionBar() {
        return true;
    }

    @Override
    public void clearViewCache() {
        viewCache44.clear();
    }

    @Nullable
    @Override
    public View findCachedView(int resId) {
        // A miss falls back to findViewById. A null result is returned but not stored, so a view
        // that is not yet in the hierarchy is looked up again on the next call.
        Map<Integer, View> map = viewCache44;
        View fromCache = map.get(resId);
        if (fromCache == null) {
            View findViewById = findViewById(resId);
            if (findViewById == null) {
                return null;
            }
            // Only non-null views are cached, so after the first hit the same id skips
            // findViewById until clearViewCache runs.
            map.put(resId, findViewById);
            return findViewById;
        }
        return fromCache;
    }



    @Override
    public boolean useScreenAdapt() {
        return true;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Wake the screen and show this activity over the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Hardware acceleration is requested for this window as well.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // All flags are added before super.onCreate runs, so they are already on the window during
        // the base class's creation work.
        super.onCreate(savedInstanceState);

    }
}
