/*
 * Opens the connection status screen from the help menu on a signed-in phone. It waits until both
 * the HTTP and websocket checks show a green tick, then pulls to refresh and checks that both pass
 * again with the spinner stopped. Finally it taps the refresh button and checks that the stored
 * access token changed and that the server accepts the new one.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalderen.OtherUser;
import com.dalderen.Phone;
import com.dalderen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J37: the status screen checks HTTP and the websocket, again on pull to refresh, and renews the token. */
@RunWith(RobolectricTestRunner.class)
public class ServerStatusTest {

    @Test
    public void bothChecksPassAndTheTokenIsRenewed() throws Exception {
        Phone phone = Phone.signedIn("Max Dunn");
        phone.run("menu help_menu_item");
        phone.run("tap connectionStatusBt");
        // The wait is on the websocket icon; once it is green, both icons are asserted on that
        // same screen.
        String screen = phone.waitFor("wsIcon {ic_check_circle_green}", 10);
        assertTrue(screen, screen.contains("httpConIcon {ic_check_circle_green}") && screen.contains("wsIcon {ic_check_circle_green}"));

        phone.run("pull swipeRefreshLayout");
        screen = phone.run("wait 2");
        // the spinner stops only once both checks have answered again
        assertFalse(((SwipeRefreshLayout) phone.activity().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertTrue(screen, screen.contains("httpConIcon {ic_check_circle_green}") && screen.contains("wsIcon {ic_check_circle_green}"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The token is read before the tap so the renewal can be seen as a change.
        String before = prefs.getString("OAUTH_ACCESS_TOKEN", "");
        phone.run("tap refreshBt");
        screen = phone.waitFor("Access token refreshed successfully", 10);
        assertTrue(screen, screen.contains("Access token refreshed successfully"));
        String token = prefs.getString("OAUTH_ACCESS_TOKEN", "");
        // The token stored after the tap must differ from the one held before it.
        assertNotEquals(before, token);
        // Differing is not enough: the timestamp call is made with the new token directly, so the
        // server must accept it.
        assertNotNull(OtherUser.get("/core/app/timestamp", token).get("timestamp"));
    }
}
