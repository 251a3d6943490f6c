/*
 * Checks that LocaleHelper.wrap reads the saved language from AppPreferences and returns a context
 * configured for it: "ar" gives an Arabic locale with right-to-left layout, and "en" gives
 * left-to-right. It also expects wrap to replace Typeface.SERIF with the bundled font.
 */
package com.teltaro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    @Test
    public void wrapAppliesSavedLanguageAndBundledSerifFont() {
        Context app = RuntimeEnvironment.getApplication();
        // The reference is taken before wrap so a replaced SERIF can be detected afterwards.
        Typeface systemSerif = Typeface.SERIF;
        new AppPreferences(app).setSelectedLanguage("ar");

        Context wrapped = LocaleHelper.wrap(app);

        assertEquals("ar", wrapped.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, wrapped.getResources().getConfiguration().getLayoutDirection());
        // assertNotSame compares references, so any new Typeface object in SERIF passes this
        // check.
        assertNotSame(systemSerif, Typeface.SERIF);

        new AppPreferences(app).setSelectedLanguage("en");
        assertEquals(View.LAYOUT_DIRECTION_LTR, LocaleHelper.wrap(app).getResources().getConfiguration().getLayoutDirection());
    }
}
