/*
 * Shared options-menu dispatch for activities. The caller passes the selected item and gets true
 * when one of three items was handled: opening settings, opening the referral screen with a
 * background analytics event, or going back. It gets false otherwise, so the activity can fall
 * back to default handling.
 */
package com.dalderen.helpers;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.dalderen.R;
import com.dalderen.controllers.activities.ReferralActivity;
import com.dalderen.controllers.activities.SettingsActivity;

public class OptionsMenuHandler {
    public static boolean handleMenuItem(Activity activity, @NonNull MenuItem item)
    {
        if (item.getItemId() == R.id.help_menu_item) {
            Intent intent = new Intent(activity, SettingsActivity.class);
            activity.startActivity(intent);
            return true;
        }

        if (item.getItemId() == R.id.refer_friend_item) {
            Intent intent = new Intent(activity, ReferralActivity.class);
            activity.startActivity(intent);
            ThreadHelper.runInBackground(th -> AnalyticsEvents.logReferFriend(CommonUtils.getAnalytics(activity)));
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            // Hides the keyboard first, using the focused view, so it doesn't linger over the
            // previous screen.
            CommonUtils.hideKeyboard(activity, activity.getCurrentFocus());
            activity.onBackPressed();
            return true;
        }
        return false;
    }
}
