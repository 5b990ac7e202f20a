package com.dalderen;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * A built task stack starts its activities one by one from its source context; under Robolectric the
 * framework's own path (startActivitiesAsUser) starts nothing. They are started top first, because
 * the started activities are taken newest first (Phone opens the bottom one first, as the phone shows it).
 * Registered in robolectric.properties.
 */
@Implements(TaskStackBuilder.class)
public class ShadowTaskStackBuilder {

    @RealObject
    private TaskStackBuilder builder;

    @Implementation
    protected void startActivities(Bundle options) {
        Context source = ReflectionHelpers.getField(builder, "mSourceContext");
        Intent[] intents = builder.getIntents();
        for (int i = intents.length - 1; i >= 0; i--) {
            source.startActivity(intents[i], options);
        }
    }
}
