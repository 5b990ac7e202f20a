package com.dalderen;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * What a phone does and Robolectric does not: android.app.TaskStackBuilder starts its activities
 * through execStartActivitiesAsUser, which Robolectric leaves unrecorded, so nothing opened. Here
 * they are recorded as activities started one after another (registered in robolectric.properties).
 */
@Implements(Instrumentation.class)
public class TaskStackShadow extends ShadowInstrumentation {

    /**
     * TaskStackBuilder's intents are recorded in order, as separate starts, so a test can read
     * each one. Nothing real is started, so the call returns 0, the success result.
     */
    @Implementation
    protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent[] intents, Bundle options, int userId) {
        execStartActivities(who, contextThread, token, target, intents, options);
        return 0;
    }
}
