/*
 * Starts app screens with intents from any context. openActivity brings an existing copy of the
 * target forward and adds a new task when the caller is not an Activity. openActivityWithBackStack
 * places the target on top of MainActivity, so back leads to the main screen. The two viewer
 * methods pass a media address under a fixed extra key.
 */
package com.dalderen.helpers;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalderen.controllers.activities.ImageViewerActivity;
import com.dalderen.controllers.activities.MainActivity;
import com.dalderen.controllers.activities.VideoViewerActivity;

public class ActivityNavigator {
    public static void openActivity(final Context context, Class<? extends AppCompatActivity> activityType, Bundle data) {
        Intent intent = new Intent(context, activityType);
        intent.putExtras(data);
        // FLAG_ACTIVITY_CLEAR_TOP closes the screens above the target when the target already runs
        // in the task, so the task does not stack a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Outside an activity (the application, the HTTP interceptor) a screen can only be started
        // in a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Does nothing for a null or empty address; unlike openActivity it adds no NEW_TASK flag, so
     * the caller passes an Activity context.
     */
    public static void openImageViewer(final Context context, String imageUrl) {
        if( imageUrl != null && !imageUrl.isEmpty() ) {
            Bundle data = new Bundle();
            data.putString("IMAGE_URL", imageUrl);
            Intent intent = new Intent(context, ImageViewerActivity.class);
            intent.putExtras(data);
            context.startActivity(intent);
        }
    }

    /**
     * The same extras go to MainActivity and to the target, and the builder starts both, so
     * MainActivity sits beneath the target in the new back stack.
     */
    public static void openActivityWithBackStack(final Context context, Class<? extends AppCompatActivity> activityType, Bundle data) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtras(data);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        stackBuilder.addNextIntent(mainIntent);

        Intent intent = new Intent(context, activityType);
        intent.putExtras(data);

        stackBuilder.addNextIntent(intent);
        stackBuilder.startActivities();
    }

    public static void openVideoViewer(final Context context, String videoUrl) {
        if( videoUrl != null && !videoUrl.isEmpty() ) {
            Bundle data = new Bundle();
            data.putString("VIDEO_URL", videoUrl);
            Intent intent = new Intent(context, VideoViewerActivity.class);
            intent.putExtras(data);
            context.startActivity(intent);
        }
    }
}
