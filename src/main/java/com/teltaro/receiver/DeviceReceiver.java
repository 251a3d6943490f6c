/*
 * Re-arms the athan schedule on device events: after boot it schedules the next athan, and after a
 * clock, time zone or app update it first cancels the pending one. A null action or any other
 * action is ignored.
 */
package com.teltaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltaro.job.AthanJob;
import com.teltaro.utils.AppPreferences;
import com.teltaro.utils.LocaleHelper;

public class DeviceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context = LocaleHelper.wrap(context);
        AppPreferences preferences = new AppPreferences(context);
        String intentAction = intent.getAction();
        AthanJob athanJob = new AthanJob();
        if (intentAction != null) {
            switch (intentAction) {
                case Intent.ACTION_BOOT_COMPLETED:
                    if (preferences.isUseAthan()) {
                        athanJob.scheduleNextAthan(context);
                    }
                    break;
                case Intent.ACTION_TIMEZONE_CHANGED:
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_MY_PACKAGE_REPLACED:
                    // Cancelling first drops an alarm set under the old clock or app; if
                    // isUseAthan() is false, none is set again.
                    athanJob.cancelAthan(context);
                    if (preferences.isUseAthan()) {
                        athanJob.scheduleNextAthan(context);
                    }
                    break;
            }
        }
    }
}
