/*
 * Restarts the pending-message worker through PendingMessageWorkerScheduler whenever the system
 * reports that booting has finished.
 */
package com.dalderen.services.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalderen.helpers.PendingMessageWorkerScheduler;

/**
 * Starts the pending-message worker again once the device has booted.
 */
public class SystemBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts on the boot action only and ignores any other intent this receiver is handed.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // The application context outlives this short receiver call, so it is the one passed
            // on.
            PendingMessageWorkerScheduler.startPendingMessageWorker(context.getApplicationContext());
        }
    }
}
