package com.teltaro.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide module for MyApp.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
