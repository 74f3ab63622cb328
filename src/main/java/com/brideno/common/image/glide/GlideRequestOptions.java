/*
 * Builds Glide request options whose chained setters return this subclass rather than the base
 * type. Each static "of" factory with an argument starts a new instance and applies one setting.
 * Six no-argument factories build a transformation or animation preset on the first call, store it
 * in a static field and return that same object on later calls. Those presets go through
 * autoClone, which in Glide locks the object, so any later setter works on a copy and the shared
 * preset stays as built. The instance overrides only delegate to the Glide base class and cast the
 * result to narrow its type.
 */
package com.brideno.common.image.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;

import extension.CompatHelper;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

/**
 * Each override casts the result safely because the base class returns either this object or a
 * copy made by clone. A clone keeps the runtime class, so the value is always a
 * GlideRequestOptions.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Holds the preset made by the matching no-argument factory below. Each field stays null until
     * that factory first runs and is not cleared afterwards.
     */
    private static GlideRequestOptions dontTransformOptions;
    private static GlideRequestOptions dontAnimateOptions;
    private static GlideRequestOptions centerCropOptions;
    private static GlideRequestOptions centerInsideOptions;
    private static GlideRequestOptions fitCenterOptions;
    private static GlideRequestOptions circleCropOptions;

    /**
     * Each factory that takes an argument builds a new object, so callers can keep changing what
     * it returns without affecting options held elsewhere.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions ofErrorResource(@DrawableRes int resId) {
        return new GlideRequestOptions().error(resId);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofErrorDrawable(@Nullable Drawable drawable) {
        return new GlideRequestOptions().error(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofFormat(@NonNull DecodeFormat format) {
        return new GlideRequestOptions().format(format);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofFrame(@IntRange(from = 0) long frame) {
        return new GlideRequestOptions().frame(frame);
    }

    @CheckResult
    @NonNull
    public static <T> GlideRequestOptions ofOption(@NonNull Option<T> option, @NonNull T value) {
        // The type parameter ties the value to the option key, so a value of the wrong type is
        // rejected at compile time.
        return new GlideRequestOptions().set(option, value);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofSize(int size) {
        // Glide's single-argument override uses one number for both sides, so ofSize(200) requests
        // a 200 by 200 target.
        return new GlideRequestOptions().override(size);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofSizeXY(int width, int height) {
        return new GlideRequestOptions().override(width, height);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofTransform(@NonNull Transformation<Bitmap> transformation) {
        return new GlideRequestOptions().transform(transformation);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofPlaceholderResource(@DrawableRes int resId) {
        return new GlideRequestOptions().placeholder(resId);
    }

    @CheckResult
    public static GlideRequestOptions ofSizeCompat(int width, int height) {
        // Goes through the instance method below, so whatever CompatHelper returns must be a
        // GlideRequestOptions or the cast there throws ClassCastException.
        return new GlideRequestOptions().overrideSizeCompat(width, height);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofPlaceholderDrawable(@Nullable Drawable drawable) {
        return new GlideRequestOptions().placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofPriority(@NonNull Priority priority) {
        return new GlideRequestOptions().priority(priority);
    }

    @CheckResult
    public static GlideRequestOptions ofCompat(int radius) {
        // Like ofSizeCompat, this depends on the helper returning this subclass for the cast to
        // succeed.
        return new GlideRequestOptions().withCompat(radius);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofSignature(@NonNull Key key) {
        return new GlideRequestOptions().signature(key);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The annotation limits the factor to 0.0 through 1.0. Glide scales the target size by it,
        // so 0.5 against a 400 by 300 target asks for about 200 by 150.
        return new GlideRequestOptions().sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofDecode(@NonNull Class<?> resourceClass) {
        return new GlideRequestOptions().decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofSkipMemoryCache(boolean skipMemoryCache) {
        return new GlideRequestOptions().skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return new GlideRequestOptions().diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofTimeout(@IntRange(from = 0) int value) {
        return new GlideRequestOptions().timeout(value);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofDownsample(@NonNull DownsampleStrategy strategy) {
        return new GlideRequestOptions().downsample(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofEncodeFormat(@NonNull Bitmap.CompressFormat format) {
        return new GlideRequestOptions().encodeFormat(format);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofEncodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return new GlideRequestOptions().encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofFitCenter() {
        // The first call builds and auto-clones the preset. If a caller then chains override or
        // centerCrop onto the returned object, it gets a new copy, and fitCenterOptions keeps only
        // fitCenter.
        if (fitCenterOptions == null) {
            fitCenterOptions = new GlideRequestOptions().fitCenter().autoClone();
        }
        return fitCenterOptions;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofCenterCrop() {
        // This uses the same lazy build as ofFitCenter. Because of autoClone, every caller shares
        // one centre-crop object that nobody can alter in place.
        if (centerCropOptions == null) {
            centerCropOptions = new GlideRequestOptions().centerCrop().autoClone();
        }
        return centerCropOptions;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofCenterInside() {
        // This is built once on first use. Setters called on the shared result return copies
        // rather than changing the cached object.
        if (centerInsideOptions == null) {
            centerInsideOptions = new GlideRequestOptions().centerInside().autoClone();
        }
        return centerInsideOptions;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofCircleCrop() {
        // The circle-crop preset is cached after the first call. Its locked state means a caller
        // that adds a placeholder, for example, receives a separate object.
        if (circleCropOptions == null) {
            circleCropOptions = new GlideRequestOptions().circleCrop().autoClone();
        }
        return circleCropOptions;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofDontAnimate() {
        // This shared preset only turns off animation. Any further setting made through it yields
        // a copy.
        if (dontAnimateOptions == null) {
            dontAnimateOptions = new GlideRequestOptions().dontAnimate().autoClone();
        }
        return dontAnimateOptions;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofDontTransform() {
        // This cached preset clears transformations. Autoclone protects it from changes made by
        // callers.
        if (dontTransformOptions == null) {
            dontTransformOptions = new GlideRequestOptions().dontTransform().autoClone();
        }
        return dontTransformOptions;
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions withCompat(int radius) {
        // The helper receives this object, and its return value is cast and handed back. Callers
        // should therefore chain on the result rather than assume this instance was the one
        // changed.
        return (GlideRequestOptions) CompatHelper.withCompat(this, radius);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions overrideSizeCompat(int width, int height) {
        return (GlideRequestOptions) CompatHelper.overrideSizeCompat(this, width, height);
    }

    @NonNull
    @Override
    public GlideRequestOptions autoClone() {
        // Narrowing the return type lets the static presets assign the result directly. After this
        // call, setters leave this instance untouched and return changed copies.
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
        // Copies onto this object only the settings the other options have explicitly set. Fields
        // that the other object leaves unset keep their current values here.
        return (GlideRequestOptions) super.apply(other);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequestOptions) super.encodeFormat(format);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        // The annotation bounds quality to 0 through 100. Glide uses this value when it compresses
        // bitmaps for its cache.
        return (GlideRequestOptions) super.encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions error(@DrawableRes int value) {
        // In Glide, setting the error image by resource id clears any error drawable set earlier,
        // and the drawable overload does the reverse. The last call of the two wins.
        return (GlideRequestOptions) super.error(value);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions error(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.error(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions fallback(@DrawableRes int resId) {
        // Glide shows the fallback when the requested model is null, in place of the error image.
        // The two overloads replace each other as error does.
        return (GlideRequestOptions) super.fallback(resId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions fallback(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.fallback(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions placeholder(@Nullable Drawable drawable) {
        // The drawable and resource-id placeholder overloads also replace each other in Glide.
        // Only the most recent one is shown while loading.
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions placeholder(@DrawableRes int resId) {
        return (GlideRequestOptions) super.placeholder(resId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions disallowHardwareConfig() {
        return (GlideRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions format(@NonNull DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions frame(@IntRange(from = 0) long value) {
        return (GlideRequestOptions) super.frame(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions centerCrop() {
        // In Glide this transformation is required. A resource type it cannot transform makes the
        // load fail instead of silently skipping the crop.
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalCenterCrop() {
        // The optional variants apply the transformation only to resource types that have one
        // registered. Other types load untransformed without an error.
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public <T> GlideRequestOptions set(@NonNull Option<T> option, @NonNull T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions override(int width) {
        // This sets a square override, with the same width and height, exactly as ofSize does.
        return (GlideRequestOptions) super.override(width);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <T> GlideRequestOptions optionalTransform(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <T> GlideRequestOptions transform(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions transforms(@NonNull Transformation<Bitmap>... transformation) {
        return (GlideRequestOptions) super.transforms(transformation);
    }

    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final GlideRequestOptions transform(@NonNull Transformation<Bitmap>... transformation) {
        // Glide applies several bitmap transformations as one combined transformation, in the
        // order they are passed.
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions signature(@NonNull Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        // With this flag set, a load fails rather than fetching from the source when the resource
        // is in neither the memory cache nor the disk cache.
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions theme(@Nullable Resources.Theme theme) {
        return (GlideRequestOptions) super.theme(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions decode(@NonNull Class<?> clazz) {
        return (GlideRequestOptions) super.decode(clazz);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions timeout(@IntRange(from = 0) int value) {
        // The annotation requires a value of zero or more. Glide passes it to its network loader
        // as a timeout in milliseconds.
        return (GlideRequestOptions) super.timeout(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions dontTransform() {
        // This removes transformations set earlier, including any crop or fit applied before this
        // call in the same chain.
        return (GlideRequestOptions) super.dontTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        // Glide's clone returns a copy that is neither locked nor auto-cloning. Cloning one of the
        // cached presets therefore gives an object that can be changed in place.
        return (GlideRequestOptions) super.clone();
    }

    @NonNull
    @Override
    public GlideRequestOptions lock() {
        // After lock, any setter throws IllegalStateException unless autoClone is also enabled, in
        // which case the setter returns a modified copy instead.
        return (GlideRequestOptions) super.lock();
    }
}
