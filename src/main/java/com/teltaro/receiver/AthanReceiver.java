/*
 * Stops the athan when a broadcast arrives with TAG_ATHAN_SERVICE_KILLME set true, as the athan
 * notification's delete intent sends; otherwise does nothing.
 */
package com.teltaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltaro.services.AthanService;

public class AthanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("TAG_ATHAN_SERVICE_KILLME", false)) {
            AthanService.stopAthan();
        }
    }
}
