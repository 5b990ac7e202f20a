/*
 * Checks three things: how ResponseParser.parseNotification turns a server map into a
 * Notification, what Notification.markAsRead changes, and where a tap in NotificationAdapter
 * leads. raw builds the server map with fixed fields and only the id and times varying. data
 * builds the push data from a type and key/value pairs. tap binds a single row in a real adapter,
 * clicks its title and drains every activity Robolectric recorded as started, so each call sees
 * only the intents of its own tap.
 */
package com.dalderen.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalderen.R;
import com.dalderen.adapters.NotificationAdapter;
import com.dalderen.chat.model.Notification;
import com.dalderen.helpers.ResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** How a notification from the server is read (ResponseParser) and where a tap on it leads (NotificationAdapter). */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {

    @Test
    public void parseNotificationTakesTheServerFields() {
        // The id arrives as text and comes out as a Long; an empty readAt is accepted.
        Notification notification = ResponseParser.parseNotification(raw("42", "2026-01-02 03:04:05", ""));

        assertEquals(Long.valueOf(42), notification.getId());
        assertEquals("7", notification.getRecipientId());
        assertEquals("9", notification.getSenderId());
        assertEquals("Bea Baker started following you", notification.getTitle());
        assertEquals("UNREAD", notification.getStatus());
        // The pushData map becomes the notification's data, keyed the same way.
        assertEquals("FOLLOW_ACCOUNT", notification.getData().get("NOTIFICATION_TYPE"));
        // server times are GMT
        assertEquals(1767323045000L, notification.getCreatedAt().getTime());
    }

    @Test
    public void theCopyKeptOnThePhoneIsMarkedRead() {
        Notification kept = Notification.markAsRead(ResponseParser.parseNotification(raw("42", "2026-01-02 03:04:05", "")));

        assertTrue(kept.isRead());
        assertEquals("READ", kept.getStatus());
        // Marking as read keeps the other fields, such as the title.
        assertEquals("Bea Baker started following you", kept.getTitle());
    }

    @Test
    public void aNotificationWithoutIdOrCreationTimeOrWithABadReadTimeIsNotRead() {
        // An empty id, a null createdAt, or a readAt that is not a timestamp each make the parser
        // return null instead of a notification.
        assertNull(ResponseParser.parseNotification(raw("", "2026-01-02 03:04:05", "")));
        assertNull(ResponseParser.parseNotification(raw("42", null, "")));
        assertNull(ResponseParser.parseNotification(raw("42", "2026-01-02 03:04:05", "yesterday")));
    }

    @Test
    public void aTapRoutesByNotificationType() {
        // The adapter gets an activity context, and the app theme is set before any row is
        // inflated from it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);

        // FOLLOW_ACCOUNT opens a single activity, carrying the PROFILE tab extra.
        List<Intent> opened = tap(activity, data("FOLLOW_ACCOUNT"));
        assertEquals(1, opened.size());
        assertEquals("PROFILE", opened.get(0).getStringExtra("TAB"));

        // Post targets open two activities: MainActivity underneath and SinglePostActivity on top.
        // The post id goes as a string extra and the download flag is set.
        opened = tap(activity, data("LIKE_POST", "POST_ID", "5"));
        assertEquals(".controllers.activities.MainActivity", opened.get(0).getComponent().getShortClassName());
        assertEquals(".controllers.activities.SinglePostActivity", opened.get(1).getComponent().getShortClassName());
        assertEquals("5", opened.get(1).getStringExtra("POST_ID_STRING"));
        assertTrue(opened.get(1).getBooleanExtra("IS_DOWNLOAD_POST", false));

        // COMMENT_REPLY adds the comment id and sets IS_VIEW_COMMENT_REPLY. POST_COMMENT opens the
        // same screen with that extra present and false rather than missing.
        opened = tap(activity, data("COMMENT_REPLY", "POST_ID", "5", "COMMENT_ID", "8"));
        assertEquals("8", opened.get(1).getStringExtra("COMMENT_ID_STRING"));
        assertTrue(opened.get(1).getBooleanExtra("IS_VIEW_COMMENT_REPLY", false));
        assertEquals(Boolean.FALSE, tap(activity, data("POST_COMMENT", "POST_ID", "5", "COMMENT_ID", "8")).get(1).getExtras().get("IS_VIEW_COMMENT_REPLY"));

        // WEB_NOTIFICATION opens WebViewActivity on top, with the push data's URL passed as an
        // extra.
        opened = tap(activity, data("WEB_NOTIFICATION", "WEB_URL", "https://example.com/news"));
        assertEquals(".controllers.activities.WebViewActivity", opened.get(1).getComponent().getShortClassName());
        assertEquals("https://example.com/news", opened.get(1).getStringExtra("WEB_VIEW_URL"));

        // a target without the ids it needs, or an unknown type, opens nothing
        assertEquals(0, tap(activity, data("LIKE_POST")).size());
        // POST_COMMENT needs COMMENT_ID as well as POST_ID.
        assertEquals(0, tap(activity, data("POST_COMMENT", "POST_ID", "5")).size());
        assertEquals(0, tap(activity, data("SOMETHING_NEW", "POST_ID", "5")).size());
    }

    /**
     * Binds one notification row, taps its title and returns what it opened, bottom of the stack
     * first (Robolectric hands out the latest started activity first).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<Intent> tap(FragmentActivity activity, Map<String, Object> data) {
        // Only data varies between taps; the other constructor arguments are fixed row contents.
        Notification notification = new Notification(1L, "9", "7", data, "title", "message", false, "UNREAD", new Date(), null);
        RecyclerView.Adapter adapter = new NotificationAdapter(new ArrayList<>(Collections.singletonList(notification)), activity);
        // View type 0 and a bare FrameLayout as parent are enough to inflate the row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.titleTextView).performClick();
        List<Intent> opened = new ArrayList<>();
        // Inserting each intent at index 0 reverses that order. Draining until null also leaves
        // nothing behind for the next tap.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened.add(0, intent);
        }
        return opened;
    }

    private static Map<String, Object> data(String type, String... pairs) {
        Map<String, Object> data = new HashMap<>();
        data.put("NOTIFICATION_TYPE", type);
        // pairs is read two at a time, as a key and then its value; an odd count fails on pairs[i
        // + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    private static Map<String, Object> raw(String id, String createdAt, String readAt) {
        Map<String, Object> raw = new HashMap<>();
        raw.put("id", id);
        raw.put("title", "Bea Baker started following you");
        raw.put("message", "Bea Baker started following you");
        raw.put("status", "UNREAD");
        raw.put("actionUrl", "");
        raw.put("bookmarked", false);
        raw.put("recipientId", "7");
        raw.put("senderId", "9");
        // The FOLLOW_ACCOUNT type here is what the parse test reads back from getData().
        raw.put("pushData", data("FOLLOW_ACCOUNT", "ACTOR_ID", "bea"));
        raw.put("createdAt", createdAt);
        raw.put("readAt", readAt);
        return raw;
    }
}
