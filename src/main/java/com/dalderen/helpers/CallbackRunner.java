/*
 * Runs a callback and logs any Exception it throws instead of letting it reach the caller; Errors
 * still propagate.
 */
package com.dalderen.helpers;

import android.util.Log;

import com.dalderen.callbacks.Action;

public class CallbackRunner {
    public static void executeCallback(Action callback) {
        try {
            callback.apply();
        } catch(Exception error){
            Log.e("com.dalderen", "Error while executing FunctionVoid callback", error);
        }
    }
}
