/*
 * Keeps session data in step with the server. updateUserProfile copies non-blank profile fields
 * onto the stored User. The OAuth helpers write tokens with an expiry time to shared preferences
 * and build the Bearer header from the stored access token.
 */
package com.dalderen.helpers;

import android.content.SharedPreferences;
import android.util.Log;

import com.dalderen.chat.model.User;
import com.dalderen.response.server.UserProfileResponse;

import org.apache.commons.lang3.StringUtils;

import java.util.Map;

public class SessionHelper {
    /**
     * Copies only non-blank or non-null values, so empty fields in a response never erase what the
     * user already has; a null user or response returns the user unchanged.
     */
    public static User updateUserProfile(User user, UserProfileResponse response) {
        if( user != null && response != null ) {
            String firstName = response.getFirstName();
            String lastName = response.getLastName();
            // The name is set only when both parts are non-blank, as "first last".
            if(!StringUtils.isAnyBlank(new CharSequence[]{firstName, lastName})) {
                user.setName(firstName + " " + lastName);
            }

            if( !StringUtils.isBlank(response.getBio()) ) {
                user.setBio(response.getBio());
            }
            if(!StringUtils.isBlank(response.getProfilePicture())) {
                user.setPhotoUrl(response.getProfilePicture());
            }
            if(!StringUtils.isBlank(response.getLocationAddress())) {
                user.setLocation(response.getLocationAddress());
            }
            if(response.getCreatedAt() != null) {
                try {
                    user.setCreatedAt(response.getCreatedAt());
                } catch(Exception exception) {
                    Log.e("com.dalderen", "Exception occurred while updating user created At: " + exception.getMessage(), exception);
                }
            }
            if(!StringUtils.isBlank(response.getUsername())) {
                user.setUsername(response.getUsername());
            }
        }
        return user;
    }

    public static String getAuthorizationHeader(final SharedPreferences sharedPreferences) {
        // When no access token is stored, the default passed to getString takes its place.
        return "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
    }

    public static void saveOAuthTokens(final SharedPreferences sharedPreferences, Map<String, Object> data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("OAUTH_ACCESS_TOKEN", data.get("access_token") != null ? data.get("access_token").toString() : "");
        editor.putString("OAUTH_REFRESH_TOKEN", data.get("refresh_token") != null ? data.get("refresh_token").toString() : "");
        // expires_in is parsed as a double, truncated and turned into milliseconds; a missing
        // value counts as zero.
        long time = (data.get("expires_in") != null ? (long)Double.parseDouble(data.get("expires_in").toString()) : 0L) * 1000L;
        // For example, expires_in 86400 gives 86,400,000 ms, so the stored expiry is now plus
        // 64,800,000 ms (18 hours); a missing value stores a time six hours in the past.
        long now = System.currentTimeMillis();
        // Treat the token as expiring six hours before the server's expiry time
        editor.putLong("OAUTH_TOKEN_EXPIRES_AT", now + time - 21600000L);
        // commit writes synchronously, so the tokens are stored by the time this method returns.
        editor.commit();
    }
}
