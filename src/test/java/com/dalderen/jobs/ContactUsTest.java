/*
 * Checks the contact form in two passes. First, with no one signed in, it checks the message, then
 * the name and email, in turn. Second, as a newly signed-up user, the form no longer asks for a
 * name, and the message goes out under the account's name and email. lastSent reads back what the
 * server stored, using the access token the app saved in preferences.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.dalderen.OtherUser;
import com.dalderen.Phone;
import com.dalderen.controllers.activities.ContactUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * J38: a message must say enough, and whoever the app does not know must give a name and email;
 * a signed-in user's message goes out under their own name.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Test
    public void messagesAreCheckedAndReachTheServer() throws Exception {
        // Starts the app signed out.
        Phone phone = Phone.boot();
        phone.run("wait 3");
        // The form is started from the application context, not an activity, so
        // FLAG_ACTIVITY_NEW_TASK is required.
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), ContactUsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(phone.run("wait 0").contains("nameEditText"));
        // The checks come in order: an empty message, then one too short, then a missing name or
        // email.
        assertTrue(phone.run("tap saveBt").contains("Message should not be empty"));
        phone.run("type messageEditText Great app");
        // This short message is refused. The longer one below passes the length check.
        assertTrue(phone.run("tap saveBt").contains("Please describe your message further"));
        phone.run("type messageEditText Who runs this app please");
        assertTrue(phone.run("tap saveBt").contains("Name and email is required"));
        phone.run("type nameEditText Ola Quinn");
        phone.run("type emailEditText ola@example.com");
        phone.run("tap saveBt");
        assertTrue(phone.waitFor("Thank you for your message", 10).contains("Thank you for your message"));
        // The newest stored message carries the email typed into the form.
        assertEquals("ola@example.com", lastSent().get("senderEmail"));
        // Two back presses leave the form and return to the start screen with its login button.
        phone.run("back");
        phone.run("back");

        phone.run("tap loginBt");
        phone.run("type name Ned Shaw");
        phone.run("type email ned." + System.nanoTime() + "@example.com");
        // Signs up a new user, then steps through the screens after sign-up to reach the help
        // menu.
        phone.run("tap continue");
        phone.run("wait 3");
        phone.run("tap actionBt");
        phone.run("tap skipBt");
        phone.run("tap nextBt");
        phone.run("menu help_menu_item");
        // Signed in, the form no longer shows the name field.
        assertFalse(phone.run("tap contactBt").contains("nameEditText"));
        String text = "Please add a dark theme " + System.nanoTime();
        phone.run("type messageEditText " + text);
        phone.run("tap saveBt");
        String screen = phone.waitFor("Thank you for your message", 10);
        assertTrue(screen, screen.contains("Thank you for your message"));
        // The message box is emptied after sending and shows its hint again.
        assertTrue(screen, screen.contains("messageEditText: (Your message)"));

        Map<String, Object> sent = lastSent();
        assertEquals(text, sent.get("message"));
        assertEquals("Ned Shaw", sent.get("senderName"));
        assertTrue(sent.get("senderEmail").toString().startsWith("ned."));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastSent() throws Exception {
        String token = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("OAUTH_ACCESS_TOKEN", "");
        List<Map<String, Object>> sent = (List<Map<String, Object>>) OtherUser.get("/core/app/contact-us", token).get("messages");
        // An empty list makes this index -1 and throws, failing the test.
        return sent.get(sent.size() - 1);
    }
}
