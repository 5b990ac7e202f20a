/*
 * Opens settings from the help menu of a signed-in phone and walks through each button. The
 * privacy and terms buttons open the same web view activity; the page title is checked on screen,
 * and the loaded address is checked through Robolectric's WebView shadow. Contact us and
 * connection status open their own screens. Going back from each one returns to settings, and
 * going back from settings returns to Main.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dalderen.Phone;
import com.dalderen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J36: help opens the settings, whose buttons open contact us, connection status and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsOpenTheirScreensAndPages() throws Exception {
        Phone phone = Phone.signedIn("Lea Watt");

        // The menu item opens settings, whose screen also shows the app version.
        String screen = phone.run("menu help_menu_item");
        assertTrue(screen, screen.contains("[SettingsActivity]"));
        assertTrue(screen, screen.contains("versionTextView: Version 1.3.3"));

        screen = phone.run("tap privacyBt");
        assertTrue(screen, screen.contains("[WebViewActivity]") && screen.contains("Privacy policy"));
        // Robolectric's shadow records the last URL the WebView loaded, so the page address is
        // checked without any network access.
        assertEquals("https://acme-social.example/privacy", shadowOf((WebView) phone.activity().findViewById(R.id.webView)).getLastLoadedUrl());
        phone.run("back");
        screen = phone.run("tap termsBt");
        assertTrue(screen, screen.contains("Terms of use"));
        assertEquals("https://acme-social.example/terms", shadowOf((WebView) phone.activity().findViewById(R.id.webView)).getLastLoadedUrl());
        // Returns from the web view to settings, where the remaining buttons are.
        phone.run("menu home");

        assertTrue(phone.run("tap contactBt").contains("[ContactUsActivity]"));
        phone.run("back");
        assertTrue(phone.run("tap connectionStatusBt").contains("[ServerStatusActivity]"));
        phone.run("back");
        // Settings was opened from Main, so leaving it returns there.
        assertTrue(phone.run("back").contains("[MainActivity]"));
    }
}
