/*
 * Starts the app the way a launcher would and then opens every activity the manifest declares. It
 * first grants every requested permission and checks that the launch intent names MainActivity.
 * Each screen is then driven through setup, pause, stop and destroy.
 */
package com.teltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.teltaro.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAtHomeAndEveryActivityOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The database is copied before any screen opens, so screens that read it find it in
        // place.
        assertTrue(new DatabaseHelper(app).copyDatabaseFromAssets());

        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // This count must match the manifest and needs updating whenever an activity is added or
        // removed.
        assertEquals(20, activities.length);
        for (ActivityInfo info : activities) {
            // Each screen gets an empty Intent, so every activity must start without any extras.
            ActivityController<? extends Activity> controller = Robolectric
                    .buildActivity(Class.forName(info.name).asSubclass(Activity.class), new Intent())
                    .setup();
            controller.pause().stop().destroy();
        }
    }
}
