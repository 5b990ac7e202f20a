/*
 * A thread that sleeps for the given delay and then calls the callback with null through
 * CallbackRunner, so an exception in the callback is logged and does not end the thread uncaught.
 */
package com.dalderen.helpers;

import android.util.Log;

import androidx.core.util.Consumer;

final class DelayedCallbackThread extends Thread {
    final long delayMillis;
    final Consumer<Void> callback;
    DelayedCallbackThread(long delayMillis, Consumer<Void> callback) {
        this.delayMillis = delayMillis;
        this.callback = callback;
    }

    @Override
    public void run() {
        if( this.delayMillis > 0 ) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                // On interruption the sleep ends early and the callback still runs.
                Log.e("com.dalderen", "Exception while sleeping in ThreadHelper::executeInNewThread", e);
            }
        }
        CallbackRunner.executeCallback(() -> {
            callback.accept(null);
        });
    }
}
