package com.dalderen.services.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dalderen.tasks.PendingChatMessageTask;

/**
 * Periodic work scheduled by PendingMessageWorkerScheduler. Each run does one pass of
 * PendingChatMessageTask: pending messages are sent again over the websocket when it is
 * connected, otherwise unread messages and unacknowledged deliveries are fetched over HTTP.
 */
public class PendingChatMessageWorker extends Worker {

    public PendingChatMessageWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // This runs on WorkManager's background thread, so the task may block on the network.
        new PendingChatMessageTask(getApplicationContext()).run();
        // Success is returned whatever the pass did, so a run is never retried. The next periodic
        // run tries again.
        return Result.success();
    }
}
