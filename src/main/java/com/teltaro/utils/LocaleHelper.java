/*
 * Applies the language stored in AppPreferences to a Context so that resources resolve in that
 * locale and layout direction. wrap reads the saved code, swaps a font through FontHelper, and
 * passes the code on to wrapWithLanguage. wrapWithLanguage saves the code and then picks either
 * the API 24+ path or the older path.
 */
package com.teltaro.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleHelper {
    public static Context wrap(Context context) {
        getSavedLanguage(context).equalsIgnoreCase("ar");
        // Replace the SERIF typeface with the bundled Tajawal font
        FontHelper.replaceFont(context, "SERIF", "fonts/Tajawal-Light.ttf");
        return wrapWithLanguage(context, getSavedLanguage(context));
    }

    /**
     * Stores language before applying it, so a later getSavedLanguage returns the same code, and
     * wrap re-saves the value it has just read.
     */
    public static Context wrapWithLanguage(Context context, String language) {
        new AppPreferences(context).setSelectedLanguage(language);
        // From API 24, a new Context is built from a copied Configuration. Below that, the
        // existing Resources are updated in place and the same context is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateConfigurationContext(context, language);
        } else {
            return updateLegacyConfiguration(context, language);
        }
    }

    public static String getSavedLanguage(Context context) {
        return new AppPreferences(context).getSelectedLanguage();
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateConfigurationContext(Context context, String language) {
        Locale locale = new Locale(language);
        // Also replaces the process-wide default Locale, which affects any formatting that uses
        // Locale.getDefault(); the legacy path does the same.
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        Configuration configurationNew = new Configuration(configuration);
        configurationNew.setLocale(locale);
        configurationNew.setLayoutDirection(locale);
        return context.createConfigurationContext(configurationNew);
    }

    private static Context updateLegacyConfiguration(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        // Mutates the shared Configuration of these Resources in place, so other users of the same
        // Resources see the new locale too.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
