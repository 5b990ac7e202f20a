package com.dalderen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.neovisionaries.ws.client.WebSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * What the chat tests read off the chat screen and the phone beyond the screen text: a message's
 * status icon, the dialog's confirm button, the signed-in user, and the phone's network lost.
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
        // This user shares the app's access token, so calls made through it act as the app's own
        // account.
        return OtherUser.withToken(myId(), prefs().getString("OAUTH_ACCESS_TOKEN", ""));
    }

    /** The status icon of an outgoing row of the open chat: ic_clock, ic_check, ic_double_check or ic_alert_octagon_red. */
    public static String statusIcon(Phone phone, int row) {
        View icon = row(phone, row).findViewById(R.id.outgoingChatStatus);
        // This works only for a background set from a resource. For any other background the id is
        // 0, and getResourceEntryName then throws.
        int resource = shadowOf(icon.getBackground()).getCreatedFromResId();
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(resource);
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
        // Only the system's connectivity report changes. HTTP calls made by tests still go
        // through.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        Object client = Application.getWebSocketClient();
        // The client keeps its socket in a private field named socket. Renaming that field breaks
        // this lookup.
        Field socket = client.getClass().getDeclaredField("socket");
        socket.setAccessible(true);
        ((WebSocket) socket.get(client)).disconnect();
    }

    /** The entry of a server list (of messages, say) with that value under key, or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> find(Object list, String key, Object value) {
        for (Map<String, Object> entry : (List<Map<String, Object>>) list) {
            // Calling equals on value skips entries that lack the key. Gson parses JSON numbers
            // into Doubles, so a numeric value must be a Double to match.
            if (value.equals(entry.get(key))) {
                return entry;
            }
        }
        return null;
    }

    private static View row(Phone phone, int row) {
        RecyclerView list = phone.activity().findViewById(R.id.chatList);
        // The row must be laid out. Otherwise the view holder is null and this throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
