package com.dalderen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.neovisionaries.ws.client.WebSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * What the chat tests read off the chat screen and the phone beyond the screen text: a message's
 * status icon, a swipe on a row, the dialog's confirm button, the signed-in user, and the phone's
 * network (lost, or validated for WorkManager's network constraint).
 */
public final class ChatScreen {

    private ChatScreen() {
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The app's signed-in user as the server knows it. */
    public static String myId() {
        return prefs().getString("LOGGED_IN_USER_ID", "");
    }

    /** The app's user acting from another device with the same account. */
    public static OtherUser myOtherDevice() {
        return OtherUser.withToken(myId(), prefs().getString("OAUTH_ACCESS_TOKEN", ""));
    }

    /** The status icon of an outgoing row of the open chat: ic_clock, ic_check, ic_double_check or ic_alert_octagon_red. */
    public static String statusIcon(Phone phone, int row) {
        View icon = row(phone, row).findViewById(R.id.outgoingChatStatus);
        int resource = shadowOf(icon.getBackground()).getCreatedFromResId();
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(resource);
    }

    /** A quick sideways swipe across a row of the open chat. */
    public static void swipe(Phone phone, int row) {
        RecyclerView list = phone.activity().findViewById(R.id.chatList);
        View item = row(phone, row);
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 220, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 260, y, 0));
    }

    /** Taps the positive button of the dialog on top. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * The phone loses its network: the system reports no connection and the app's open websocket
     * drops. Plain HTTP to the stand-in server still goes through.
     */
    public static void loseNetwork() throws Exception {
        ConnectivityManager connectivity = connectivity();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        Object client = Application.getWebSocketClient();
        Field socket = client.getClass().getDeclaredField("socket");
        socket.setAccessible(true);
        ((WebSocket) socket.get(client)).disconnect();
    }

    /** The active network is validated, as WorkManager's CONNECTED constraint wants it. */
    public static void validatedNetwork() {
        ConnectivityManager connectivity = connectivity();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The entry of a server list (of messages, say) with that value under key, or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> find(Object list, String key, Object value) {
        for (Map<String, Object> entry : (List<Map<String, Object>>) list) {
            if (value.equals(entry.get(key))) {
                return entry;
            }
        }
        return null;
    }

    private static View row(Phone phone, int row) {
        RecyclerView list = phone.activity().findViewById(R.id.chatList);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
