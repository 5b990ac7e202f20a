package com.dalderen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalderen.services.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * The phone's part, under Robolectric: starts the app from its manifest (Application, content
 * providers, launcher activity), starts the activities the app starts, and takes typed commands
 * from standard input, printing the screen after each. Not a test; see README for the commands.
 */
public class Phone {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (System.getProperty("dalderen.server") == null) {
            System.setProperty("dalderen.server", "http://127.0.0.1:8765");
        }
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            boot().loop();
        }
    }

    /** One started activity, with who asked for its result. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Context app = RuntimeEnvironment.getApplication();
    private final Set<String> shownNotifications = new HashSet<>();
    private final Deque<Intent> pendingStarts = new ArrayDeque<>();
    private CharSequence lastToast;

    /** Starts the app from its launcher, as the phone does; for tests and for {@link #main}. */
    public static Phone boot() throws Exception {
        Phone phone = new Phone();
        PhoneSetup.start(phone.app);
        Intent launcher = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
        phone.open(launcher, -1);
        phone.settle();
        return phone;
    }

    /** Starts the app again from its launcher, as a tap on its icon does, and returns the screen. */
    public String launch() throws Exception {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle();
        return screen("launch");
    }

    /**
     * Starts the app, lets it register the device, signs in as a new account with that name
     * through the sign-in screen, and goes past the welcome steps to the home screen.
     */
    public static Phone signedIn(String name) throws Exception {
        Phone phone = boot();
        phone.run("wait 3");
        phone.run("tap loginBt");
        phone.run("type name " + name);
        phone.run("type email " + name.toLowerCase().replace(' ', '.') + "." + System.nanoTime() + "@example.com");
        phone.run("tap continue");
        phone.run("wait 3");
        phone.run("tap actionBt");
        for (int step = 0; step < 3 && !phone.activity().getClass().getSimpleName().equals("MainActivity"); step++) {
            phone.run(phone.activity().getClass().getSimpleName().equals("FirstPostActivity") ? "tap skipBt" : "tap nextBt");
        }
        phone.run("wait 2");
        return phone;
    }

    /** Runs one command and returns the screen it leaves. */
    public String run(String line) throws Exception {
        try {
            command(line.trim());
        } catch (Exception e) {
            settle();
            return "! " + e + "\n" + screen(line);
        }
        settle();
        return screen(line);
    }

    /** Lets time pass, a second at a time, until the screen shows the text or the seconds are up. */
    public String waitFor(String text, int seconds) throws Exception {
        String screen = run("wait 1");
        for (int second = 1; second < seconds && !screen.contains(text); second++) {
            screen = run("wait 1");
        }
        return screen;
    }

    /** The activity on top. */
    public Activity activity() {
        return top().activity();
    }

    void loop() throws Exception {
        System.out.print(screen("started"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            System.out.print(run(line));
            System.out.flush();
        }
    }

    private void command(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (words[0]) {
            case "tap":
                if (words[1].equals("notification")) {
                    tapNotification(Integer.parseInt(words[2]));
                } else {
                    find(rest).performClick();
                }
                break;
            case "hold":
                find(rest).performLongClick();
                break;
            case "type": {
                EditText field = (EditText) find(words[1]);
                field.requestFocus();
                field.setText(words.length > 2 ? words[2] : "");
                break;
            }
            case "enter": {
                View field = find(words[1]);
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                break;
            }
            case "menu":
                shadowOf(top().activity()).clickMenuItem(words[1].equals("home") ? android.R.id.home : id(words[1]));
                break;
            case "back": {
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().activity().onBackPressed();
                }
                break;
            }
            case "wait":
                pass(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000)));
                break;
            case "link":
                open(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)).setPackage(app.getPackageName()), -1);
                break;
            case "share":
                share(words[1], words.length > 2 ? words[2] : "");
                break;
            case "push":
                push(rest);
                break;
            default:
                System.out.println("! commands: tap <id> [<row> [<id> or <text>]] | tap notification <n> | hold <id> | type <id> <text>"
                        + " | enter <id> | menu <id>|home | back | wait <seconds> | link <url> | share text|image <text or file>"
                        + " | push [title=..] [body=..] [KEY=VALUE..] | quit");
        }
    }

    /**
     * A view by its id name (or tag) in the top dialog or activity; "<list id> <row> [<id>]" reaches
     * into a list row.
     */
    private View find(String target) {
        String[] parts = target.split("\\s+");
        View root = topDialog() != null ? topDialog().getWindow().getDecorView() : top().activity().getWindow().getDecorView();
        int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        if (id == 0) {
            // A framework id, such as an alert dialog's button1 (positive) and button2 (negative)
            id = app.getResources().getIdentifier(parts[0], "id", "android");
        }
        View view = id != 0 && root.findViewById(id) != null ? root.findViewById(id) : root.findViewWithTag(parts[0]);
        if (view == null) {
            throw new IllegalArgumentException("no visible view " + parts[0]);
        }
        if (parts.length > 1) {
            RecyclerView list = (RecyclerView) view;
            int row = Integer.parseInt(parts[1]);
            list.scrollToPosition(row);
            settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
            if (holder == null) {
                throw new IllegalArgumentException("no row " + row + " in " + parts[0]);
            }
            view = parts.length > 2 ? inRow(holder.itemView, target.split("\\s+", 3)[2]) : holder.itemView;
        }
        return view;
    }

    /**
     * A view of a list row by its id name, or else the row's text view showing that text: some rows
     * renumber their views' ids per item (e.g. "18" + comment id for a comment's Like).
     */
    private View inRow(View row, String name) {
        if (app.getResources().getIdentifier(name, "id", app.getPackageName()) != 0) {
            return row.findViewById(id(name));
        }
        View shown = withText(row, name);
        if (shown == null) {
            throw new IllegalArgumentException("no id or text " + name);
        }
        return shown;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    private void share(String kind, String what) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(app.getPackageName());
        if (kind.equals("image")) {
            File file = new File(what);
            intent.setType("image/" + (what.endsWith(".png") ? "png" : "jpeg"));
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file.getAbsoluteFile()));
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, what);
        }
        open(intent, -1);
    }

    /** Delivers a cloud message as FCM does: on a background thread. */
    private void push(String words) throws Exception {
        Bundle bundle = new Bundle();
        for (String pair : words.split("\\s+")) {
            if (!pair.contains("=")) {
                continue;
            }
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1).replace('_', ' ');
            if (key.equals("title") || key.equals("body")) {
                bundle.putString("gcm.n.e", "1");
                bundle.putString("gcm.n." + key, value);
            } else {
                bundle.putString(key, pair.substring(pair.indexOf('=') + 1));
            }
        }
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Thread thread = new Thread(() -> service.onMessageReceived(new RemoteMessage(bundle)));
        thread.start();
        thread.join(10000);
    }

    private void tapNotification(int index) throws Exception {
        StatusBarNotification[] posted = notificationManager().getActiveNotifications();
        Notification notification = posted[index].getNotification();
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        open(intent, -1);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Screen top() {
        return stack.peek();
    }

    private Dialog topDialog() {
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown = dialog;
            }
        }
        return shown;
    }

    /** Starts an activity of the app as the system would, over the current one. */
    private void open(Intent intent, int requestCode) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (intent.getComponent() == null && (info == null || !app.getPackageName().equals(info.activityInfo.packageName))) {
            System.out.println("-> outside the app: " + describe(intent));
            return;
        }
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.activityInfo.name;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            if (top() != null) {
                top().controller.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent));
            stack.push(new Screen(controller, intent, requestCode));
            controller.setup();
        } catch (ClassNotFoundException e) {
            System.out.println("! no activity " + name);
        }
    }

    private static String describe(Intent intent) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) {
            intent = inner;
        }
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        return intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                + (text != null ? " \"" + text + "\"" : "");
    }

    /** Runs the main looper, starts what was started and closes what finished, until nothing changes. */
    private void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            ShadowActivity.IntentForResult forResult = top() == null ? null : shadowOf(top().activity()).getNextStartedActivityForResult();
            Intent started = firstStartedActivity();
            if (started != null) {
                open(started, forResult != null && forResult.intent == started ? forResult.requestCode : -1);
                changed = true;
            }
            for (Screen screen : stack.toArray(new Screen[0])) {
                if (screen.activity().isFinishing() || screen.activity().isDestroyed()) {
                    close(screen);
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /**
     * The earliest activity started and not yet opened: Robolectric hands out the latest first, and
     * a task stack (several started at once) opens bottom first, its last one on top.
     */
    private Intent firstStartedActivity() {
        Deque<Intent> latest = new ArrayDeque<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            latest.push(next);
        }
        pendingStarts.addAll(latest);
        return pendingStarts.poll();
    }

    private void close(Screen screen) {
        boolean wasTop = screen == top();
        stack.remove(screen);
        if (!screen.activity().isDestroyed()) {
            screen.controller.pause().stop().destroy();
        }
        if (wasTop && top() != null) {
            if (screen.requestCode >= 0) {
                ShadowActivity finished = shadowOf(screen.activity());
                shadowOf(top().activity()).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
            }
            top().controller.resume();
        }
    }

    /** Lets time pass: the fake clock of the main looper and real time for background threads. */
    private void pass(Duration duration) throws InterruptedException {
        for (long ms = 0; ms < duration.toMillis(); ms += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    private String screen(String command) {
        StringBuilder out = new StringBuilder("=== ").append(command).append('\n');
        if (top() == null) {
            out.append("(no activity)\n");
        } else {
            out.append("[").append(top().activity().getClass().getSimpleName()).append("]\n");
            describe(top().activity().getWindow().getDecorView(), "  ", out);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("[dialog]\n");
                describe(dialog.getWindow().getDecorView(), "  ", out);
            }
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            out.append("toast: ").append(toast).append('\n');
        }
        lastToast = toast;
        StatusBarNotification[] posted = notificationManager().getActiveNotifications();
        for (int i = 0; i < posted.length; i++) {
            Bundle extras = posted[i].getNotification().extras;
            String line = "notification " + i + ": " + extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + extras.getCharSequence(Notification.EXTRA_TEXT);
            if (shownNotifications.add(posted[i].getId() + line)) {
                out.append(line).append('\n');
            }
        }
        return out.toString();
    }

    private void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(view.getId())
                : view.getTag() instanceof String ? (String) view.getTag() : null;
        String text = null;
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                shown = "(" + ((EditText) view).getHint() + ")";
            }
            text = shown.toString().replace('\n', ' ');
            if (view instanceof CompoundButton) {
                text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text;
            }
        }
        boolean listed = name != null || (text != null && !text.isEmpty());
        if (listed) {
            out.append(indent).append(name != null ? name : "-").append(text != null && !text.isEmpty() ? ": " + text : "")
                    .append(view.isEnabled() ? "" : " (disabled)").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            String inner = listed ? indent + "  " : indent;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (view instanceof RecyclerView) {
                    out.append(inner).append("row ").append(((RecyclerView) view).getChildAdapterPosition(child)).append(":\n");
                    describe(child, inner + "  ", out);
                } else {
                    describe(child, inner, out);
                }
            }
        }
    }
}
