/*
 * Returns the activity's Glide request manager, typed as GlideRequestManager so the custom
 * builders and options can be used.
 */
package com.teltaro.utils;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Utility for using glide
 *
 */

public final class GlideUtils {

    @NonNull
    public static GlideRequestManager getGlideRequests(@NonNull FragmentActivity activity) {
        // Throws ClassCastException if Glide.with returns a manager of another class.
        return (GlideRequestManager) Glide.with(activity);
    }
}
