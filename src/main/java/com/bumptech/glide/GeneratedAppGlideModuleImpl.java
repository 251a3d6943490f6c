/*
 * Forwards Glide's generated-module hooks to a single MyAppGlideModule instance. Options,
 * component registration and the manifest-parsing flag are passed on unchanged. The
 * excluded-module set is empty. Every request manager built through the returned factory is a
 * GlideRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.teltaro.utils.GlideRequestManager;
import com.teltaro.utils.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide's annotation processor writes for the app's AppGlideModule: Glide finds it by
 * name, hands MyAppGlideModule its options and components, and builds its request managers as
 * GlideRequestManager (GlideUtils relies on that).
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * One instance serves all three forwarded calls, so any state MyAppGlideModule keeps between
     * applyOptions and registerComponents is shared.
     */
    private final MyAppGlideModule appGlideModule = new MyAppGlideModule();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Empty, so no module class is excluded.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Each call creates a new GlideRequestManager from the same four arguments, so
                // every manager made through this factory has that type.
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
