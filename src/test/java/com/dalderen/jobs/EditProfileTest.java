/*
 * Drives the edit-profile screen from the profile tab. A two-letter username is refused with its
 * message; then a unique username, bio, location and a gallery photo are entered and saved through
 * the unsaved-changes prompt shown on back. The gallery path runs through a rationale dialog, a
 * storage permission request and a PICK intent. It is tried first with a file that does not exist,
 * which must leave the edit screen in place, then with a real temporary file. The saved profile is
 * read back through a second user, and the picture URL is downloaded and compared byte for byte
 * with what was written.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/**
 * J23: edit profile; a wrong username gets the code's message, then the fields and a photo from
 * the gallery are saved on the way back, the photo through the Storage stand-in; a picture the
 * gallery no longer has is not taken.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Test
    public void fieldsAndAPhotoAreSavedOnTheServer() throws Exception {
        Phone phone = Phone.signedIn("Ann Lee");
        phone.run("tap navigation_profile");
        phone.run("tap editProfileBt");
        phone.run("type usernameEditText ab");
        // "ab" has two characters, below the four named in the message, so the save is refused.
        assertTrue(phone.run("tap saveBt").contains("Invalid username. Only alpha-numeric values are allowed. Min length of 4 chars"));
        // Closes the error dialog through its positive button before the fields are retyped.
        phone.run("tap android:id/button1");

        // The remainder keeps at most eight digits, so the name stays alphanumeric and unique per
        // run; for example a nanoTime of 123456789012 gives "ann56789012".
        String username = "ann" + System.nanoTime() % 100_000_000L;
        phone.run("type usernameEditText " + username);
        phone.run("type bioEditText Paints boats");
        phone.run("type locationEditText Lagos");
        File photo = File.createTempFile("photo", ".jpg");
        // The same array is written to the photo file and later compared with the bytes served
        // from the profile picture URL.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);
        assertTrue(phone.run("tap userProfile").contains("To attach media, we need access to your gallery"));
        assertTrue(phone.run("tap android:id/button1").contains("permission asked: android.permission.WRITE_EXTERNAL_STORAGE"));
        assertTrue(phone.run("allow").contains("-> outside the app: android.intent.action.PICK"));
        // a picture deleted from the gallery since is not taken
        String kept = phone.run("pick " + new File("deleted-" + System.nanoTime() + ".jpg").getAbsolutePath());
        // The reply must not start with "!" and must still show the edit screen, so a missing file
        // neither fails the command nor leaves the screen.
        assertTrue(kept, !kept.startsWith("!") && kept.contains("[EditProfileActivity]"));
        assertTrue(phone.run("tap userProfile").contains("-> outside the app: android.intent.action.PICK"));
        phone.run("pick " + photo.getPath());

        // Leaving with unsaved edits asks first; button1 then confirms the save.
        assertTrue(phone.run("back").contains("You made some changes wanna save them?"));
        phone.run("tap android:id/button1");
        String saved = phone.waitFor("username: @" + username, 10);
        assertTrue(saved, saved.contains("username: @" + username));
        assertTrue(saved, saved.contains("bioText: Paints boats"));
        assertTrue(saved, saved.contains("userLocation: Lagos"));

        String annId = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("LOGGED_IN_USER_ID", "");
        // Read as another user so the checks see what the server stored rather than the app's
        // local copy.
        @SuppressWarnings("unchecked")
        Map<String, Object> ann = (Map<String, Object>) OtherUser.signUp("Bea Baker").api("GET", "/core/app/users/" + annId, null).get("user");
        assertEquals(username, ann.get("username"));
        assertEquals("Paints boats", ann.get("bio"));
        assertEquals("Lagos", ann.get("locationAddress"));
        String picture = (String) ann.get("profilePicture");
        assertTrue(picture, picture.contains("/storage/images/profile/"));
        // Downloads the uploaded picture from the URL the server returned.
        try (InputStream in = new URL(picture).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
