package com.dalderen.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/**
 * J23: edit profile; a wrong username gets the code's message, then the fields and a photo from
 * the gallery are saved on the way back, the photo through the Storage stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /** The gallery: one picture, with the columns the app asks for. */
    public static class Gallery extends ContentProvider {
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_size"});
            cursor.addRow(new Object[]{photo.getAbsolutePath(), photo.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void fieldsAndAPhotoAreSavedOnTheServer() throws Exception {
        Phone phone = Phone.signedIn("Ann Lee");
        phone.run("tap navigation_profile");
        phone.run("tap editProfileBt");
        phone.run("type usernameEditText ab");
        assertTrue(phone.run("tap saveBt").contains("Invalid username. Only alpha-numeric values are allowed. Min length of 4 chars"));
        phone.run("tap android:id/button1");

        String username = "ann" + System.nanoTime() % 100_000_000L;
        phone.run("type usernameEditText " + username);
        phone.run("type bioEditText Paints boats");
        phone.run("type locationEditText Lagos");
        Gallery.photo = File.createTempFile("photo", ".jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        Files.write(Gallery.photo.toPath(), bytes);
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        phone.run("tap userProfile");
        shadowOf(phone.activity()).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        assertTrue(phone.run("back").contains("You made some changes wanna save them?"));
        phone.run("tap android:id/button1");
        String saved = phone.run("wait 3");
        assertTrue(saved, saved.contains("username: @" + username));
        assertTrue(saved, saved.contains("bioText: Paints boats"));
        assertTrue(saved, saved.contains("userLocation: Lagos"));

        String annId = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("LOGGED_IN_USER_ID", "");
        @SuppressWarnings("unchecked")
        Map<String, Object> ann = (Map<String, Object>) OtherUser.signUp("Bea Baker").api("GET", "/core/app/users/" + annId, null).get("user");
        assertEquals(username, ann.get("username"));
        assertEquals("Paints boats", ann.get("bio"));
        assertEquals("Lagos", ann.get("locationAddress"));
        String picture = (String) ann.get("profilePicture");
        assertTrue(picture, picture.contains("/storage/images/profile/"));
        try (InputStream in = new URL(picture).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
