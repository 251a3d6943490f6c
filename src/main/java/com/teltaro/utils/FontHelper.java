package com.teltaro.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Puts a font from the assets in place of one of Typeface's static typefaces (SERIF, SANS_SERIF,
 * MONOSPACE, DEFAULT), so that every view using that family shows the bundled font.
 */
public final class FontHelper {
    private static final String LOG_TAG = "FontHelper";

    public static void overrideFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        replaceFont(context, staticTypefaceFieldName, fontAssetName);
    }

    public static void replaceFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Can't replace " + staticTypefaceFieldName + " with " + fontAssetName, e);
        }
    }
}
