/*
 * Narrows the return types of Glide's request builder so that chained apply, load and clone calls
 * keep the GlideRequestBuilder type instead of falling back to RequestBuilder. Each override
 * delegates to the superclass and casts the result. Instances are constructed by
 * GlideRequestManager.as.
 */
package com.teltaro.utils;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * Custom GlideRequestBuilder
 *
 * @param <TranscodeType> The type of resource to load.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so builders can only be created from this package, as
     * GlideRequestManager.as does.
     */
    GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> cls, @NonNull Context context) {
        super(glide, requestManager, cls, context);
    }


    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<TranscodeType> apply(@NonNull RequestOptions value) {
        // The cast relies on super.apply returning this same builder, which keeps later chained
        // calls typed as GlideRequestBuilder; both load overloads rely on the same thing.
        return (GlideRequestBuilder) super.apply(value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable String value) {
        return (GlideRequestBuilder) super.load(value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object value) {
        return (GlideRequestBuilder) super.load(value);
    }

    @CheckResult
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // Goes through super.clone() to make the copy, so the result keeps this subclass type.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

}
