/*
 * Glide request manager whose builders are GlideRequestBuilder instances and whose default options
 * are kept as GlideRequestOptions. as() is the one place a builder is constructed. asBitmap,
 * asDrawable and load(String) delegate to the superclass and cast the result, which works because
 * the superclass obtains its builders through as().
 */
package com.teltaro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Custom GlideRequests
 */
public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode requestManagerTreeNode, @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The cast holds because the superclass asBitmap gets its builder from the overridden
        // as(); asDrawable and load below depend on the same path.
        return (GlideRequestBuilder) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder) super.asDrawable();
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> cls) {
        // Reads the inherited fields glide and context as the superclass defines them, keeping the argument
        // order of the GlideRequestBuilder constructor.
        return new GlideRequestBuilder<>(this.glide, this, cls, this.context);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable String value) {
        return (GlideRequestBuilder) super.load(value);

    }

    // Plain options are wrapped so the manager always holds GlideRequestOptions
    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // A plain RequestOptions is applied onto a fresh GlideRequestOptions with withOptions, so
        // all its settings carry over and only the runtime class changes.
        if(!(options instanceof GlideRequestOptions))
            options =  new GlideRequestOptions().withOptions(options);
        super.setRequestOptions(options);
    }

}
