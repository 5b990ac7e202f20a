/*
 * Sends named events to Firebase Analytics through one shared entry point. Each log method passes
 * a fixed snake_case event name and no parameters to logEvent. logEvent drops the call when no
 * FirebaseAnalytics instance is given and otherwise forwards it to the SDK. No state is kept here,
 * so the methods can be called in any order by any caller, and a caller without an instance gets a
 * silent no-op instead of a crash. The view, click and other groups differ only in the name they
 * send.
 */
package com.dalderen.helpers;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsEvents {
    //views
    public static void logViewHelp(FirebaseAnalytics firebaseAnalytics) {
        // Event names are string literals that reports group on, so renaming one starts a separate
        // event instead of continuing the old counts. Each name fits Firebase's rules: letters,
        // digits and underscores, starting with a letter, at most 40 characters.
        logEvent(firebaseAnalytics, "view_help", null);
    }
    public static void logViewImageFull(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "view_image_full", null);
    }
    public static void logViewNotifications(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "view_notifications", null);
    }
    public static void logViewPost(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "view_post", null);
    }
    public static void logViewPrivacyPolicy(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "view_privacy_policy", null);
    }
    public static void logViewProfile(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "view_profile", null);
    }
    public static void logViewTerms(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "view_terms", null);
    }
    public static void logViewUserProfile(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "view_user_profile", null);
    }
    public static void logViewVideo(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "view_video", null);
    }
    public static void logViewWebLink(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "view_web_link", null);
    }
    public static void logViewContactUs(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "view_contact_us", null);
    }
    public static void logViewFollowers(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "view_followers", null);
    }
    public static void logViewFollowings(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "view_followings", null);
    }


    //clicks
    public static void logClickHomeNewPostAvailable(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "click_home_new_post_available", null);
    }


    //events
    public static void logEvent(FirebaseAnalytics firebaseAnalytics, String event, Bundle bundle) {
        // Public so callers can send names or parameter bundles that the wrappers do not cover.
        // With a null instance every wrapper returns here without throwing.
        if (firebaseAnalytics == null) return;
        // A null bundle sends the event with no custom parameters, and every wrapper in this class
        // passes null.
        firebaseAnalytics.logEvent(event, bundle);
    }
    public static void logComment(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "comment", null);
    }
    public static void logFirstFollowUser(FirebaseAnalytics firebaseAnalytics) {
        // The first_* events are not deduplicated here: each call logs again, so the caller
        // decides when an action counts as a first.
        logEvent(firebaseAnalytics, "first_follow_user", null);
    }
    public static void logFirstPost(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "first_post", null);
    }
    public static void logFirstPostCompleted(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "first_post_completed", null);
    }
    public static void logFollowUser(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "follow_user", null);
    }
    public static void logHomePullRefresh(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "home_pull_refresh", null);
    }
    public static void logInviteFriend(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "invite_friend", null);
    }
    public static void logLikeComment(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "like_comment", null);
    }
    public static void logLikeHomePost(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "like_home_post", null);
    }
    public static void logLogin(FirebaseAnalytics firebaseAnalytics) {
        // 'login' and 'search' match names that Firebase Analytics predefines, but here they go
        // out without the method or search-term parameters those events accept.
        logEvent(firebaseAnalytics, "login", null);
    }
    public static void logLongPressToCopy(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "long_press_to_copy", null);
    }
    public static void logSubmitPost(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "submit_post", null);
    }
    public static void logFirstOnboardingMessage(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "first_onboarding_message", null);
    }
    public static void logReferFriend(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "refer_friend", null);
    }
    public static void logReplyComment(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "reply_comment", null);
    }
    public static void logSearch(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "search", null);
    }
    public static void logSendContactUs(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "send_contact_us", null);
    }
    public static void logShareContent(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "share_content", null);
    }
    public static void logSharePost(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "share_post", null);
    }
    public static void logShareScreenshot(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "share_screenshot", null);
    }

    public static void logUnfollowUser(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "unfollow_user", null);
    }
    public static void logUpdateProfile(FirebaseAnalytics firebaseAnalytics) {
        logEvent(firebaseAnalytics, "update_profile", null);
    }
}
