/*
 * Subclass of Glide's RequestOptions that keeps every chained call typed as GlideRequestOptions.
 * Each with* method calls the matching superclass method through super and casts the result. Each
 * overridden base method (sizeMultiplier, apply, priority and the rest) forwards to its with*
 * counterpart, so callers get the subclass whichever name they use. clone routes to copyOptions,
 * whose copy keeps the runtime class, so options that clone themselves before a change still come
 * back as GlideRequestOptions.
 */
package com.teltaro.utils;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

//RequestOptions Object
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * super.clone() reaches the RequestOptions implementation rather than the clone override
     * further down, so there is no loop. The copy is a GlideRequestOptions because Object.clone
     * keeps the runtime class.
     */
    @CheckResult
    public final GlideRequestOptions copyOptions() {
        return (GlideRequestOptions) super.clone();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withOptionalCenterCrop() {
        // Every with* method must call super, not the plain method name: optionalCenterCrop here
        // forwards back to withOptionalCenterCrop, so a call without super would recurse until the
        // stack overflows.
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withOptionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withOptionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @NonNull
    public final GlideRequestOptions withLock() {
        return (GlideRequestOptions) super.lock();
    }

    @NonNull
    public final GlideRequestOptions withAutoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withSizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float number) {
        // The FloatRange annotation only documents the 0 to 1 range; this method adds no check of
        // its own and passes the number straight to the superclass.
        return (GlideRequestOptions) super.sizeMultiplier(number);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withOverrideSize(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withOptions(@NonNull RequestOptions options) {
        // Copies the settings of options onto this object through the superclass apply.
        // GlideRequestManager.setRequestOptions calls it on a fresh instance to convert plain
        // options.
        return (GlideRequestOptions) super.apply(options);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withPriority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withDownsampleStrategy(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    public final <T> GlideRequestOptions withOption(@NonNull Option<T> option, @NonNull T value) {
        // Generic form of set; the raw-typed set override below forwards here, so both signatures
        // reach the same superclass method.
        return (GlideRequestOptions) super.set(option, value);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withTransformation(@NonNull Transformation<Bitmap> transform) {
        return (GlideRequestOptions) super.transform(transform);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withSignature(@NonNull Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withResourceClass(@NonNull Class<?> cls) {
        return (GlideRequestOptions) super.decode(cls);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withAnimationPool(boolean enable) {
        return (GlideRequestOptions) super.useAnimationPool(enable);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withSkipMemoryCache(boolean flag) {
        return (GlideRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    @CheckResult
    public RequestOptions clone() {
        // The declared type stays RequestOptions, but the object returned is the
        // GlideRequestOptions copy made by copyOptions.
        return copyOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float number) {
        // This override and every one after it keeps the superclass return type, yet each returns
        // the result of its with* method, which is a GlideRequestOptions at runtime.
        return withSizeMultiplier(number);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions override(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions apply(@NonNull RequestOptions options) {
        return withOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions priority(@NonNull Priority priority) {
        return withPriority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return withDownsampleStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions set(@NonNull Option option, @NonNull Object value) {
        // The raw Option and Object arguments are passed to the generic withOption as an unchecked
        // call, so the value's type is not checked against the option at compile time.
        return withOption(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions transform(@NonNull Transformation<Bitmap> transform) {
        return withTransformation(transform);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions useAnimationPool(boolean enable) {
        return withAnimationPool(enable);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return withDiskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions signature(@NonNull Key key) {
        return withSignature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions decode(@NonNull Class cls) {
        // The raw Class argument is accepted by withResourceClass, whose parameter is Class<?>.
        return withResourceClass(cls);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions skipMemoryCache(boolean flag) {
        return withSkipMemoryCache(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalCenterCrop() {
        return withOptionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalFitCenter() {
        return withOptionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalCenterInside() {
        return withOptionalCenterInside();
    }

    @Override
    @NonNull
    public RequestOptions lock() {
        // Routes lock through withLock so the result is cast to this class in the same way as
        // every other chained call.
        return withLock();
    }

    @Override
    @NonNull
    public RequestOptions autoClone() {
        return withAutoClone();
    }
}
