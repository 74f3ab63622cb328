// Stand-in for the StfalconImageViewer library (com.stfalcon.imageviewer; not served by any registry): a small
// working replacement, written from the project's callers. Shows the images full screen in a dialog, one page
// each (swipe sideways between them), each loaded by the caller's ImageLoader, under an optional overlay view.
// With swipe-to-dismiss on, dragging the image up or down by a quarter of the screen closes the viewer. No zoom.
package com.stfalcon.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stfalcon.imageviewer.loader.ImageLoader;

import java.util.Arrays;
import java.util.List;

public class StfalconImageViewer<T> {
    private final Dialog dialog;

    private StfalconImageViewer(Builder<T> builder) {
        Context context = builder.context;
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return builder.images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                builder.imageLoader.loadImage(imageView, builder.images.get(position));
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(Math.max(0, Math.min(builder.startPosition, builder.images.size() - 1)), false);

        FrameLayout root = new DismissLayout(context, pager, builder.swipeToDismiss);
        root.setBackgroundColor(builder.backgroundColor);
        root.addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (builder.overlayView != null) {
            root.addView(builder.overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Closes the dialog when the pager is dragged vertically past a quarter of the screen. */
    private class DismissLayout extends FrameLayout {
        private final View pager;
        private final boolean swipeToDismiss;
        private final int touchSlop;
        private float downY;
        private boolean dragging;

        DismissLayout(Context context, View pager, boolean swipeToDismiss) {
            super(context);
            this.pager = pager;
            this.swipeToDismiss = swipeToDismiss;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (!swipeToDismiss) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
                dragging = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - downY) > touchSlop) {
                dragging = true;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!dragging) {
                return event.getActionMasked() == MotionEvent.ACTION_DOWN && swipeToDismiss;
            }
            float distance = event.getY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    pager.setTranslationY(distance);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    if (Math.abs(distance) > getHeight() / 4f) {
                        dismiss();
                    } else {
                        pager.animate().translationY(0f);
                    }
                    return true;
                default:
                    return true;
            }
        }
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private final ImageLoader<T> imageLoader;
        private int startPosition;
        private int backgroundColor = Color.BLACK;
        private View overlayView;
        private boolean swipeToDismiss = true;

        public Builder(Context context, T[] images, ImageLoader<T> imageLoader) {
            this(context, Arrays.asList(images), imageLoader);
        }

        public Builder(Context context, List<T> images, ImageLoader<T> imageLoader) {
            this.context = context;
            this.images = images;
            this.imageLoader = imageLoader;
        }

        public Builder<T> withStartPosition(int position) {
            startPosition = position;
            return this;
        }

        public Builder<T> withBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder<T> withOverlayView(View view) {
            overlayView = view;
            return this;
        }

        public Builder<T> allowSwipeToDismiss(boolean allow) {
            swipeToDismiss = allow;
            return this;
        }

        public StfalconImageViewer<T> build() {
            return new StfalconImageViewer<>(this);
        }

        public StfalconImageViewer<T> show() {
            StfalconImageViewer<T> viewer = build();
            viewer.show();
            return viewer;
        }
    }
}
