/*
 * Runs callbacks either on a new background thread through DelayedCallbackThread, optionally after
 * a delay or under a thread name, or on the main thread after a delay through a Handler. Callbacks
 * receive null as their argument.
 */
package com.dalderen.helpers;

import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;

import com.dalderen.callbacks.Action;

import org.apache.commons.lang3.StringUtils;

public class ThreadHelper {
    public static void runInBackground(Consumer<Void> callback) {
        ThreadHelper.runInNamedThread(null, callback, 0);
    }

    public static void runInBackgroundDelayed(Consumer<Void> callback, long delayMillis) {
        ThreadHelper.runInNamedThread(null, callback, delayMillis);
    }

    /**
     * The handler is bound to the main looper, so the callback runs on the main thread whichever
     * thread calls this.
     */
    public static void runOnMainThreadDelayed(Consumer<Void> callback, long delay) {
        Handler handler = new Handler(Looper.getMainLooper());
        // CallbackRunner guards only the posting; the callback itself runs later on the main
        // thread, outside that try.
        CallbackRunner.executeCallback(()  -> handler.postDelayed(() -> callback.accept(null), delay));
    }

    public static void runInNamedThread(String tag, Consumer<Void> callback, long delayMillis) {
        Thread thread = new DelayedCallbackThread(delayMillis, callback);
        // A null or blank tag keeps the default thread name.
        if(!StringUtils.isBlank(tag)) {
            thread.setName(tag);
        }
        thread.start();
    }
}
