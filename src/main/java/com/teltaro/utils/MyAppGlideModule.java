package com.teltaro.utils;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide module for MyApp.
 */
public final class MyAppGlideModule extends AppGlideModule {
}
