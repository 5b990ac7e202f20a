/*
 * Schedules PendingChatMessageWorker with WorkManager to run every 15 minutes while a network
 * connection exists, with no initial delay. Earlier work under the same tag is cancelled and the
 * unique periodic work is replaced, so repeated calls leave one schedule whose timer starts again.
 */
package com.dalderen.helpers;

import android.content.Context;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.dalderen.services.worker.PendingChatMessageWorker;

import java.util.concurrent.TimeUnit;

public class PendingMessageWorkerScheduler {
    public static void startPendingMessageWorker(Context appContext) {
        if( appContext == null ) {
            Log.e("com.dalderen", "Context supplied to startPendingChatMessageWorker is null");
            return;
        }

        try {
            // Start message delivery work using WorkManager
            Constraints.Builder constraintBuilder = new Constraints.Builder();
            constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
            Constraints constraints = constraintBuilder.build();

            // Fifteen minutes is the shortest interval WorkManager accepts for periodic work.
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(PendingChatMessageWorker.class, 15, TimeUnit.MINUTES)
                    .setConstraints(constraints).setInitialDelay(0, TimeUnit.SECONDS).addTag("PENDING_MESSAGE_WORKER").build();

            WorkManager wManager = WorkManager.getInstance(appContext);
            // REPLACE already swaps work of the same unique name; cancelling by tag also removes
            // any other work that carries the tag.
            wManager.cancelAllWorkByTag("PENDING_MESSAGE_WORKER");
            wManager.enqueueUniquePeriodicWork("PENDING_MESSAGE_WORKER", ExistingPeriodicWorkPolicy.REPLACE, request);
        } catch(Exception exception) {
            Log.e("com.dalderen", "Exception occurred while trying to start workers: " + exception.getMessage(), exception);
        }
    }
}
