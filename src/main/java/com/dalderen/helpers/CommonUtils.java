/*
 * Static Android helpers for Firebase analytics, signed-in user checks, soft keyboard control,
 * sound playback, clipboard copy, username validation and audio attributes. The methods share no
 * state. Each Firebase-based method reads the currently signed-in user at call time, so results
 * follow sign-in and sign-out without caching. Playback helpers log failures instead of throwing,
 * so callers never see an exception from a sound that fails to start.
 */
package com.dalderen.helpers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalderen.Application;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Obtains the analytics instance and, only while a user is signed in, sets the deviceId and
     * isAnonymous user properties. isAnonymous is sent as the string "true" or "false". When
     * nobody is signed in, the instance comes back without touching those properties.
     */
    public static FirebaseAnalytics getAnalytics(Context context) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        FirebaseUser user = FirebaseAuth.getInstance()
                .getCurrentUser();

        if (user != null) {
            analytics.setUserProperty("deviceId", DeviceIds.getDeviceId(context));
            analytics.setUserProperty("isAnonymous", user.isAnonymous() ? "true" : "false");
        }

        return analytics;
    }

    /**
     * Returns the email when one exists, else the value of getUid(), and an empty string when nobody is
     * signed in.
     */
    public static String getCurrentUserIdentifier() {
        FirebaseUser currentUser = FirebaseAuth.getInstance()
                .getCurrentUser();

        String identifier;
        if (currentUser != null) {
            if (currentUser.getEmail() != null) {
                identifier = currentUser.getEmail();
            } else {
                identifier = currentUser.getUid();
            }
        } else {
            identifier = "";
        }

        return identifier;
    }

    /**
     * A null view makes this a no-op; otherwise the keyboard is hidden for the window that holds
     * the view, with flags 0.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Starts the given player only when it is non-null and not already playing, so a sound in
     * progress is not restarted. Start failures are logged, and a null or busy player only
     * produces a warning.
     */
    public static void startPlayback(MediaPlayer accomplishedPlayer) {
        if (accomplishedPlayer != null && !accomplishedPlayer.isPlaying()) {
            try {
                accomplishedPlayer.start();
            } catch (Exception playException) {
                Log.e("com.dalderen", "Exception occurred while playing sound", playException);
            }
        } else {
            Log.w("com.dalderen", "MediaPlayer is null or Playing");
        }
    }

    /**
     * Returns true on every path that completes, and the toast is shown even when no clipboard
     * service is available, so the return value does not confirm the copy.
     */
    public static boolean copyToClipboard(Context context, String label, String extractedText) {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = ClipData.newPlainText(label, extractedText);

        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }

        final Toast toast = Toast.makeText(context, "Text copied to clipboard", Toast.LENGTH_SHORT);
        toast.show();

        return true;
    }

    /**
     * Accepts 5 to 20 characters, each an ASCII letter, digit or underscore. For example, "abcd"
     * fails on length, "ab_12" passes and "ab-12" fails the pattern. The pattern is compiled again
     * on each call.
     */
    public static boolean isValidUsername(String username) {

        if ((username == null) || username.isEmpty() || username.length() <= 4 || username.length() > 20) {
            return false;
        }

        Pattern pattern;
        String wordPattern = "^[a-zA-Z0-9_]+$";
        pattern = Pattern.compile(wordPattern);
        Matcher matcher = pattern.matcher(username);

        return matcher.matches();
    }

    /**
     * Unlike startPlayback, this skips the isPlaying check and takes its player from
     * Application.getAccomplishedPlayer. A null context or null player plays nothing, and
     * exceptions are logged instead of thrown.
     */
    public static void playSound(Context context) {
        if (context == null) {
            Log.w("com.dalderen", "Null context in playSound");
            return;
        }

        try {
            final MediaPlayer accomplishedPlayer = Application.getAccomplishedPlayer(context);
            if (accomplishedPlayer != null) {
                accomplishedPlayer.start();
            }
        } catch (Exception playException) {
            Log.e("com.dalderen", "Exception occurred while playing sound", playException);
        }
    }

    public static void showKeyboard(Context context, View view) {
        if (view != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The toggle runs only when the input method is not already active for this view, so
            // repeated calls do not flip a visible keyboard closed.
            if (inputMethodManager != null && !inputMethodManager.isActive(view)) {
                inputMethodManager.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    public static boolean isRegisteredUser() {
        final FirebaseUser user = FirebaseAuth.getInstance()
                .getCurrentUser();

        // A registered user is signed in, has isAnonymous() false and has an email.
        return (user != null) && (!user.isAnonymous()) && user.getEmail() != null;
    }

    /**
     * Attributes mark the sound as a sonification used for instant communication notifications.
     */
    public static AudioAttributes buildSoundAttributes() {
        return new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                .build();
    }
}
