package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;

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
        phone.run("wait 2");
        assertEquals(R.drawable.ic_check_circle_green, icon(phone, R.id.httpConIcon));
        assertEquals(R.drawable.ic_check_circle_green, icon(phone, R.id.wsIcon));

        Gestures.pullDown((SwipeRefreshLayout) phone.activity().findViewById(R.id.swipeRefreshLayout));
        assertEquals(R.drawable.ic_clock_thin, icon(phone, R.id.httpConIcon));
        phone.run("wait 2");
        assertEquals(R.drawable.ic_check_circle_green, icon(phone, R.id.httpConIcon));
        assertEquals(R.drawable.ic_check_circle_green, icon(phone, R.id.wsIcon));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String before = prefs.getString("OAUTH_ACCESS_TOKEN", "");
        phone.run("tap refreshBt");
        String screen = phone.run("wait 2");
        assertTrue(screen, screen.contains("Access token refreshed successfully"));
        String token = prefs.getString("OAUTH_ACCESS_TOKEN", "");
        assertNotEquals(before, token);
        assertNotNull(OtherUser.get("/core/app/timestamp", token).get("timestamp"));
    }

    private static int icon(Phone phone, int id) {
        View view = phone.activity().findViewById(id);
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
