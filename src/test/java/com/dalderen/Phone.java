/*
 * Drives the app the way a user would, inside Robolectric, keeping its own stack of Screen records
 * in place of the system's back stack. Each command goes through run: command parses it and acts
 * on a view found by id name, tag or text; settle drains the main looper, opens activities the app
 * started and closes finished ones; screen renders the result as indented text. The stack, the
 * queue of started intents, the pending file request and the last allowed permission are state
 * that open, settle, close, pick and allow read and update in turn. boot must come first; main
 * runs loop inside one JUnit session.
 */
package com.dalderen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalderen.services.fcm.MyFirebaseMessagingService;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

/**
 * The phone's part, under Robolectric: starts the app from its manifest (Application, content
 * providers, launcher activity), starts the activities the app starts, and takes typed commands
 * from standard input, printing the screen after each. Not a test; see README for the commands.
 */
public class Phone {

    public static void main(String[] args) {
        // Set before JUnitCore loads the Robolectric runner, so the runner reads it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (System.getProperty("dalderen.server") == null) {
            System.setProperty("dalderen.server", "http://127.0.0.1:8765");
        }
        // Robolectric needs a JUnit runner, so the whole session runs as the one Session test;
        // failures print their traces and the exit code is 0 on success, 1 otherwise.
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        /**
         * Returns only when loop sees quit or the end of standard input.
         */
        @Test
        public void run() throws Exception {
            boot().loop();
        }
    }

    /** One started activity, with who asked for its result. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        /**
         * -1 when no result is wanted; close hands a result back only for 0 or more.
         */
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

    /**
     * The top screen is the deque's first element: open pushes there and top peeks there.
     */
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds notification id plus printed line, so a notification prints again only when it is new
     * or its text changed.
     */
    private final Set<String> shownNotifications = new HashSet<>();
    /**
     * Started intents not yet opened, oldest first; settle opens one per round.
     */
    private final Deque<Intent> pendingStarts = new ArrayDeque<>();
    /**
     * Messages gathered between screens; screen prints them and then clears them.
     */
    private final StringBuilder said = new StringBuilder();
    /**
     * Weak keys let a cached copy go with its view; a null copy is cached too.
     */
    private final Map<View, View> freshCopies = new WeakHashMap<>();
    /**
     * The request last allowed, so asked stops reporting it.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * Set by open when an intent started for a result leaves the app; pick answers it and then
     * clears it.
     */
    private Screen askingForFile;
    private Intent fileRequest;
    /**
     * The toast text last printed, so the same toast is not printed twice.
     */
    private CharSequence lastToast;

    /** Starts the app from its launcher, as the phone does; for tests and for {@link #main}. */
    public static Phone boot() throws Exception {
        Phone phone = new Phone();
        PhoneSetup.start(phone.app);
        Intent launcher = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
        // -1: the launcher start wants no result.
        phone.open(launcher, -1);
        // Firebase messaging hands the app its push token at the first start
        phone.newToken(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken());
        // Opens whatever the launch activity started in turn before the first screen is read.
        phone.settle();
        return phone;
    }

    /**
     * Starts the app, lets it register the device, signs in as a new account with that name
     * through the sign-in screen, and goes past the welcome steps to the home screen.
     */
    public static Phone signedIn(String name) throws Exception {
        Phone phone = boot();
        // The ids loginBt, name, email, continue and actionBt must match the sign-in layouts for
        // these fixed steps to work.
        phone.run("wait 3");
        phone.run("tap loginBt");
        phone.run("type name " + name);
        // The nanoTime suffix makes each call sign up a new account.
        phone.run("type email " + name.toLowerCase().replace(' ', '.') + "." + System.nanoTime() + "@example.com");
        phone.run("tap continue");
        phone.run("wait 3");
        phone.run("tap actionBt");
        phone.pastWelcome();
        phone.run("wait 2");
        // The heartbeat (every 10 s) connects the chat websocket once the user is registered
        phone.waitUntil(Application::isWebSocketConnected, 30);
        return phone;
    }

    /** Goes past the welcome steps (a first post, people to follow) that a start shows, to the home screen. */
    public void pastWelcome() throws Exception {
        // At most three taps, FirstPostActivity answered with skipBt and any other screen with
        // nextBt; it stops early on MainActivity and returns quietly if the home screen never
        // comes.
        for (int step = 0; step < 3 && !activity().getClass().getSimpleName().equals("MainActivity"); step++) {
            run(activity().getClass().getSimpleName().equals("FirstPostActivity") ? "tap skipBt" : "tap nextBt");
        }
    }

    /** Runs one command and returns the screen it leaves. */
    public String run(String line) throws Exception {
        // A failing command does not end the session: its exception becomes a "! " line above the
        // screen, and settle still runs first.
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
        // The first wait runs before any check, so at least one second always passes; with seconds
        // = 5 it waits at most 5 times, and with 0 or 1 exactly once.
        String screen = run("wait 1");
        for (int second = 1; second < seconds && !screen.contains(text); second++) {
            screen = run("wait 1");
        }
        return screen;
    }

    /** Lets time pass, a second at a time, until the condition holds or the seconds are up; whether it holds. */
    public boolean waitUntil(Callable<Boolean> condition, int seconds) throws Exception {
        // The condition is checked before each wait, so seconds = 0 waits not at all; it is called
        // once more after the loop to give the answer.
        for (int second = 0; second < seconds && !condition.call(); second++) {
            run("wait 1");
        }
        return condition.call();
    }

    /** The activity on top. */
    public Activity activity() {
        return top().activity();
    }

    void loop() throws Exception {
        System.out.print(screen("started"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Blank lines and lines starting with # are skipped, and quit or the end of input stops
        // the loop.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            System.out.print(run(line));
            // Flushed after each screen so a program reading the output sees it at once.
            System.out.flush();
        }
    }

    private void command(String line) throws Exception {
        // The limit of three keeps spaces in the last word: "type name Ann Lee" gives words type,
        // name and "Ann Lee", and rest "name Ann Lee".
        String[] words = line.split("\\s+", 3);
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (words[0]) {
            case "tap":
                // "tap notification <n>" taps by index; any other target goes whole to find,
                // list-row forms included.
                if (words[1].equals("notification")) {
                    tapNotification(Integer.parseInt(words[2]));
                } else {
                    find(rest).performClick();
                }
                break;
            case "hold":
                find(rest).performLongClick();
                break;
            case "touch":
                // With one word, the word itself is the passage to look for.
                touch(words[1], words.length > 2 ? words[2] : words[1]);
                break;
            case "pull":
                pullDown((SwipeRefreshLayout) find(rest));
                break;
            case "swipe":
                swipe(find(rest));
                break;
            case "allow":
                allow();
                break;
            case "pick":
                pick(new File(rest));
                break;
            case "type": {
                EditText field = (EditText) find(words[1]);
                // Focused first, as a tap on the field would, then its text replaced; with no text
                // the field is cleared.
                field.requestFocus();
                field.setText(words.length > 2 ? words[2] : "");
                break;
            }
            case "enter": {
                View field = find(words[1]);
                // Down then up, as a hardware key press arrives.
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                break;
            }
            case "menu":
                // "home" is the framework's up button; other names go through id, which throws
                // when unknown.
                shadowOf(top().activity()).clickMenuItem(words[1].equals("home") ? android.R.id.home : id(words[1]));
                break;
            case "back": {
                // Back goes to the top dialog first, and to the activity only when none is
                // showing.
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().activity().onBackPressed();
                }
                break;
            }
            case "wait":
                // Seconds may be fractional: "wait 0.5" gives 500 ms. pass works in 100 ms steps,
                // so 0.05 s still runs one full step.
                pass(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000)));
                break;
            case "launch":
                open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
                break;
            case "link":
                // Setting the package keeps the link inside the app, so it resolves to one of its
                // activities.
                open(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)).setPackage(app.getPackageName()), -1);
                break;
            case "share":
                share(words[1], words.length > 2 ? words[2] : "");
                break;
            case "push":
                push(rest);
                break;
            case "token":
                newToken(rest);
                break;
            case "reboot":
                // Announces a finished boot to the app, as the system does.
                app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                break;
            default:
                // Printed straight away, not added to the screen text that run returns.
                System.out.println("! commands: tap <id> [<row> [<id> or <text>]] | tap notification <n> | hold <id> | type <id> <text>"
                        + " | enter <id> | touch <word> [<text>] | pull <id> | swipe <list> <row> | allow | pick <file>"
                        + " | menu <id>|home | back | wait <seconds> | launch | link <url> | share text|image <text or file>"
                        + " | push [title=..] [body=..] [KEY=VALUE..] | token <token> | reboot | quit");
        }
    }

    /**
     * A view by its id name (or tag) in the top dialog or activity; "<list id> <row> [<id>]" reaches
     * into a list row.
     */
    private View find(String target) {
        String[] parts = target.split("\\s+");
        // Searched in root: the top dialog if one is showing, otherwise the activity.
        View view = named(root(), parts[0]);
        if (view == null) {
            throw new IllegalArgumentException("no visible view " + parts[0]);
        }
        if (parts.length > 1) {
            // With a row number the first name must be a RecyclerView, or the cast throws.
            RecyclerView list = (RecyclerView) view;
            int row = Integer.parseInt(parts[1]);
            // Scrolled and settled so the row is laid out and has a view holder.
            list.scrollToPosition(row);
            settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
            if (holder == null) {
                throw new IllegalArgumentException("no row " + row + " in " + parts[0]);
            }
            // Split again with a limit of three so the last part keeps its spaces: "chatList 2
            // Hello there" looks in row 2 for "Hello there".
            view = parts.length > 2 ? inRow(holder.itemView, target.split("\\s+", 3)[2]) : holder.itemView;
        }
        return view;
    }

    /** A shown view of a list row by its id name, or else the row's text view showing that text. */
    private View inRow(View row, String name) {
        // An id name wins over text; a text match needs the whole text to be equal.
        View shown = named(row, name) != null ? named(row, name) : withText(row, name);
        if (shown == null) {
            throw new IllegalArgumentException("no id or text " + name);
        }
        return shown;
    }

    /** The first shown view with that id name (a framework one, such as a dialog's button1, too) or tag. */
    private View named(View view, String name) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        int id = view.getId();
        // Top byte 0x01 marks the framework's resources, matched by entry name ("button1") or by
        // full name ("android:id/button1").
        if (name.equals(name(view)) || ((id >>> 24) == 0x01
                && (name.equals(app.getResources().getResourceEntryName(id)) || name.equals(app.getResources().getResourceName(id))))) {
            return view;
        }
        // Depth first: the first match in child order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = named(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A view's id name, or the one it was inflated with where the app renumbers ids per item (e.g.
     * "18" + comment id for a comment's Like), or else its tag.
     */
    private String name(View view) {
        int id = view.getId();
        // Positive ids with a zero top byte were set by code, not inflated, so the id from a fresh
        // copy of the layout is used instead.
        if (id > 0 && (id >>> 24) == 0) {
            id = inflatedId(view);
        }
        // Top byte 0x7f marks the app's own resources; anything else falls back to a String tag,
        // or null.
        return (id >>> 24) == 0x7f ? app.getResources().getResourceEntryName(id)
                : view.getTag() instanceof String ? (String) view.getTag() : null;
    }

    /** The id at the same place in a fresh copy of the view's list row or fragment layout, or 0. */
    private int inflatedId(View view) {
        // Walks up from the view, recording each child index, to the first ancestor with a fresh
        // copy, then walks the same indexes down that copy. A view that is child 2 of a layout
        // that is child 0 of the row gives path [2, 0], read back as 0 then 2.
        List<Integer> path = new ArrayList<>();
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            View copy = freshCopy(child);
            if (copy != null) {
                for (int i = path.size() - 1; i >= 0 && copy != null; i--) {
                    copy = copy instanceof ViewGroup ? ((ViewGroup) copy).getChildAt(path.get(i)) : null;
                }
                // 0 when the copy's shape differs; since 0 is not an app id, name then falls back
                // to the tag.
                return copy != null ? copy.getId() : 0;
            }
            path.add(((ViewGroup) child.getParent()).indexOfChild(child));
        }
        // 0 when no ancestor has a fresh copy.
        return 0;
    }

    /** A fresh, unbound copy of a list row or of a fragment's layout, or null for any other view. */
    private View freshCopy(View view) {
        // Checked with containsKey so a null answer is cached too and the layout is not looked up
        // again.
        if (!freshCopies.containsKey(view)) {
            View copy = null;
            if (view.getParent() instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) view.getParent();
                // A holder built for the row's view type is a new row that the adapter has not yet
                // bound to data.
                copy = list.getAdapter().createViewHolder(list, list.getChildViewHolder(view).getItemViewType()).itemView;
            } else if (top().activity() instanceof FragmentActivity) {
                Fragment fragment = fragmentOf(((FragmentActivity) top().activity()).getSupportFragmentManager(), view);
                // A fragment's layout is inflated again with no container.
                copy = fragment == null ? null : fragment.onCreateView(LayoutInflater.from(view.getContext()), null, null);
            }
            freshCopies.put(view, copy);
        }
        return freshCopies.get(view);
    }

    private static Fragment fragmentOf(FragmentManager manager, View view) {
        for (Fragment fragment : manager.getFragments()) {
            // Nested child managers are searched depth first; a fragment without a host is
            // skipped, since its child manager cannot be read.
            Fragment found = fragment.getView() == view ? fragment
                    : fragment.getHost() != null ? fragmentOf(fragment.getChildFragmentManager(), view) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // A whole-text match, unlike textWith, which only needs the text to contain the words.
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
        // getIdentifier gives 0 for a name it does not know.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    /** Touches the word in the first shown text that holds the passage, as a finger lifts there. */
    private void touch(String word, String passage) {
        TextView view = textWith(root(), passage, word);
        if (view == null) {
            throw new IllegalArgumentException("no shown text with " + passage);
        }
        Layout layout = view.getLayout();
        // The offset just past the word's first character puts the finger inside the word. For
        // "see #tag" and the word "#tag", indexOf gives 4, so the offset is 5.
        int offset = view.getText().toString().indexOf(word) + 1;
        int line = layout.getLineForOffset(offset);
        // Adding padding and subtracting scroll turns layout coordinates into the view's own; y is
        // the middle of the line.
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft() - view.getScrollX();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop() - view.getScrollY();
        long now = SystemClock.uptimeMillis();
        // Down and up at one point 50 ms apart: a tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static TextView textWith(View view, String passage, String word) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The first visible text, depth first, that contains both the passage and the word.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(passage)
                && ((TextView) view).getText().toString().contains(word)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textWith(((ViewGroup) view).getChildAt(i), passage, word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Drags a finger down a SwipeRefreshLayout from its top. The spinner then animates into place
     * and calls the refresh listener at the animation's end; Robolectric plays no view animations,
     * so that last call is made here once the pull has set the spinner refreshing.
     */
    private static void pullDown(SwipeRefreshLayout view) throws Exception {
        long now = SystemClock.uptimeMillis();
        // The finger starts 5 px below the top in the middle, moves down in ten steps of 80 px and
        // lifts at 805, 800 px in all.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, 5 + step * 80, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, x, 805, 0));
        // If the pull was too short to start refreshing, no listener is called.
        if (view.isRefreshing()) {
            // mListener is a private field of SwipeRefreshLayout, reached by reflection.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        }
    }

    /** A quick sideways swipe across a list row. */
    private static void swipe(View row) {
        // Sent to the row's parent so the list's own touch handling sees the gesture; y is the
        // row's middle in the list's coordinates, and x goes from 20 to 260 within 50 ms.
        View list = (View) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 220, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 260, y, 0));
    }

    /** The permissions the top activity asked for and the user has not answered yet, or null. */
    private ShadowActivity.PermissionsRequest asked() {
        ShadowActivity.PermissionsRequest request = top() == null ? null : shadowOf(top().activity()).getLastRequestedPermission();
        // Compared by identity: the latest request stays reported until allow stores that same
        // object, and a new request is a new object, so it shows again.
        return request == answered ? null : request;
    }

    /** The user allows what the top activity asked for: the permissions are granted and the activity told. */
    private void allow() {
        answered = asked();
        if (answered == null) {
            throw new IllegalStateException("no permission asked");
        }
        // Granted before the callback, so a permission check made inside it already sees the
        // grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(answered.requestedPermissions);
        // A new int array holds zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission reads as granted.
        top().activity().onRequestPermissionsResult(answered.requestCode, answered.requestedPermissions,
                new int[answered.requestedPermissions.length]);
    }

    /** The gallery's answer to a pick or get-content intent started for a result: the file the user chose. */
    private void pick(File file) {
        // Only the screen that asked may get the file, and only while it is still on top.
        if (askingForFile == null || askingForFile != top()) {
            throw new IllegalStateException("no screen asks for a file");
        }
        Uri picked = PhoneSetup.Gallery.add(file.getAbsoluteFile());
        // The original request intent goes back with RESULT_OK and the file's Uri as data.
        shadowOf(top().activity()).receiveResult(fileRequest, Activity.RESULT_OK, new Intent().setData(picked));
        // Cleared so a second pick, with no new request, throws.
        askingForFile = null;
    }

    /** Firebase messaging hands the app a new push token. */
    private void newToken(String token) {
        // Builds and creates a new service for each call, then hands it the token directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
    }

    private void share(String kind, String what) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(app.getPackageName());
        if (kind.equals("image")) {
            File file = new File(what);
            // A name ending in .png is sent as image/png, and any other file as image/jpeg.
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
        // Words without '=' are skipped. "push title=New_post type=POST" gives the notification
        // title "New post" and the data pair type=POST; underscores become spaces only in title
        // and body.
        for (String pair : words.split("\\s+")) {
            if (!pair.contains("=")) {
                continue;
            }
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1).replace('_', ' ');
            if (key.equals("title") || key.equals("body")) {
                // The gcm.n.* keys are where FCM carries a message's notification part.
                bundle.putString("gcm.n.e", "1");
                bundle.putString("gcm.n." + key, value);
            } else {
                bundle.putString(key, pair.substring(pair.indexOf('=') + 1));
            }
        }
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Thread thread = new Thread(() -> service.onMessageReceived(new RemoteMessage(bundle)));
        thread.start();
        // Waits at most ten seconds for the handler and then goes on, even if it is still running.
        thread.join(10000);
    }

    private void tapNotification(int index) throws Exception {
        StatusBarNotification[] posted = notificationManager().getActiveNotifications();
        // The index follows the order screen prints; an index out of range throws, and run reports
        // it.
        Notification notification = posted[index].getNotification();
        // The pending intent's saved intent opens as the system would on a tap, with no result
        // wanted.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        open(intent, -1);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Screen top() {
        // null when the stack is empty.
        return stack.peek();
    }

    /** The window the user acts on: the top activity's latest open dialog, or else the activity. */
    private View root() {
        return topDialog() != null ? topDialog().getWindow().getDecorView() : top().activity().getWindow().getDecorView();
    }

    private Dialog topDialog() {
        // The last one in shown order, which is the latest.
        Dialog shown = null;
        for (Dialog dialog : shownDialogs()) {
            shown = dialog;
        }
        return shown;
    }

    /** The open dialogs of the top activity (not those left open by the screens underneath). */
    private List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // Unwrapped through wrappers such as a themed context until an Activity is reached, so
            // only dialogs of the top activity count.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && top() != null && context == top().activity()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /**
     * Starts an activity of the app as the system would, over the current one: singleTop (in the
     * manifest or as a flag) hands the intent to the one on top, CLEAR_TOP closes the screens above
     * an open one of that activity.
     */
    private void open(Intent intent, int requestCode) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            return; // the system's question: "permission asked", answered by allow
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // An intent without a component that resolves outside the app is only reported; when
        // started for a result, the asking screen is kept so pick can answer it.
        if (intent.getComponent() == null && (info == null || !app.getPackageName().equals(info.activityInfo.packageName))) {
            said.append("-> outside the app: ").append(describe(intent)).append('\n');
            if (requestCode >= 0) {
                askingForFile = top();
                fileRequest = intent;
            }
            return;
        }
        // An explicit component is used as it stands; otherwise the class comes from the resolved
        // activity.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.activityInfo.name;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            // Throws NameNotFoundException for an activity missing from the manifest, before the
            // stack is touched.
            ActivityInfo activity = app.getPackageManager().getActivityInfo(new ComponentName(app.getPackageName(), name), 0);
            boolean singleTop = activity.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            Screen open = null;
            // The deque iterates from the top down, so open is the topmost instance of this class
            // that is not finishing.
            for (Screen screen : stack) {
                if (open == null && screen.activity().getClass() == type && !screen.activity().isFinishing()) {
                    open = screen;
                }
            }
            // With CLEAR_TOP and a stack of C over B over A, an intent for A drops C and B;
            // without singleTop A is dropped too and a new A is built, while with singleTop A gets
            // the intent.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && open != null) {
                while (top() != open) {
                    drop(top());
                }
                if (!singleTop) {
                    drop(open);
                }
            }
            if (singleTop && top() != null && top().activity().getClass() == type) {
                // An intent handed to the top activity is delivered paused, then the activity
                // resumes.
                top().controller.pause().newIntent(parceled(intent)).resume();
                return;
            }
            if (top() != null) {
                // The screen underneath is only paused, not stopped.
                top().controller.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, parceled(intent));
            // Pushed before setup, so top() already returns the new screen while its create, start
            // and resume run.
            stack.push(new Screen(controller, intent, requestCode));
            controller.setup();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            // The stack is unchanged here, since both lookups that throw come before any drop.
            said.append("! no activity ").append(name).append('\n');
        }
    }

    /** A copy of the intent as Android hands it over, through a Parcel: its extras are new objects. */
    private Intent parceled(Intent intent) {
        if (intent == null) {
            // A finished activity's result intent may be null, and stays null.
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // Lets the app's own Parcelable extras be read from the copy.
            copy.setExtrasClassLoader(app.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** Closes a screen that an intent cleared away, handing nothing back. */
    private void drop(Screen screen) {
        stack.remove(screen);
        // Finished first so it reads as finishing, then taken through to destroyed; unlike close,
        // it hands no result back.
        screen.activity().finish();
        screen.controller.pause().stop().destroy();
    }

    private static String describe(Intent intent) {
        // A chooser wraps the real intent in EXTRA_INTENT, so the inner one is described, for
        // example: android.intent.action.SEND "hello".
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
        // Each round opens at most one started activity; the cap of 50 rounds bounds a chain of
        // starts that never ends.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // Matched to the started intent by identity, so its request code is used only when
            // this very intent was started for a result, and -1 otherwise.
            ShadowActivity.IntentForResult forResult = top() == null ? null : shadowOf(top().activity()).getNextStartedActivityForResult();
            Intent started = firstStartedActivity();
            if (started != null) {
                open(started, forResult != null && forResult.intent == started ? forResult.requestCode : -1);
                changed = true;
            }
            // Iterates over a copy because close removes screens from the stack.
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
        // Robolectric hands out the latest first, so pushing each onto latest reverses them:
        // starts of A then B come out B, A and are queued A, B.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            latest.push(next);
        }
        pendingStarts.addAll(latest);
        return pendingStarts.poll();
    }

    private void close(Screen screen) {
        // A result is handed back, and the screen below resumed, only when the closed screen was
        // on top.
        boolean wasTop = screen == top();
        stack.remove(screen);
        // An activity that finished is taken through pause, stop and destroy here, unless it is
        // already destroyed.
        if (!screen.activity().isDestroyed()) {
            screen.controller.pause().stop().destroy();
        }
        if (wasTop && top() != null) {
            if (screen.requestCode >= 0) {
                ShadowActivity finished = shadowOf(screen.activity());
                // The result comes with the original request intent, so the receiving activity can
                // match its request code.
                shadowOf(top().activity()).receiveResult(screen.intent, finished.getResultCode(), parceled(finished.getResultIntent()));
            }
            top().controller.resume();
        }
    }

    /** Lets time pass: the fake clock of the main looper and real time for background threads. */
    private void pass(Duration duration) throws InterruptedException {
        // Each 100 ms step sleeps in real time, so background threads move on, then advances the
        // main looper's clock by as much and settles; "wait 3" gives 30 steps.
        for (long ms = 0; ms < duration.toMillis(); ms += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    private String screen(String command) {
        // Starts with "=== <command>", then the messages gathered since the last screen.
        StringBuilder out = new StringBuilder("=== ").append(command).append('\n').append(said);
        said.setLength(0);
        if (top() == null) {
            out.append("(no activity)\n");
        } else {
            out.append("[").append(top().activity().getClass().getSimpleName()).append("]\n");
            describe(top().activity().getWindow().getDecorView(), "  ", out);
        }
        for (Dialog dialog : shownDialogs()) {
            out.append("[dialog]\n");
            describe(dialog.getWindow().getDecorView(), "  ", out);
        }
        if (asked() != null) {
            out.append("permission asked: ").append(String.join(", ", asked().requestedPermissions)).append(" (allow)\n");
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // Only a toast that differs from the last one printed is shown, so a new toast with the
        // same text is not shown again.
        if (toast != null && !toast.equals(lastToast)) {
            out.append("toast: ").append(toast).append('\n');
        }
        lastToast = toast;
        StatusBarNotification[] posted = notificationManager().getActiveNotifications();
        for (int i = 0; i < posted.length; i++) {
            Bundle extras = posted[i].getNotification().extras;
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            String line = "notification " + i + ": " + extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + (text != null ? text : extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
            // add returns false for a pair already printed.
            if (shownNotifications.add(posted[i].getId() + line)) {
                out.append(line).append('\n');
            }
        }
        return out.toString();
    }

    private void describe(View view, String indent, StringBuilder out) {
        // A view that is not visible is left out with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = name(view);
        String text = null;
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            // An empty field shows its hint in parentheses.
            if (shown.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                shown = "(" + ((EditText) view).getHint() + ")";
            }
            // Newlines become spaces, so each view prints on one line.
            text = shown.toString().replace('\n', ' ');
            if (view instanceof CompoundButton) {
                text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text;
            }
        }
        // A picture is looked up only when there is no text.
        String picture = text == null || text.isEmpty() ? picture(view) : null;
        boolean listed = name != null || (text != null && !text.isEmpty()) || picture != null;
        if (listed) {
            // A line reads name or "-", then ": text", " {picture}" and " (disabled)" where they
            // apply, such as "-: Hello".
            out.append(indent).append(name != null ? name : "-").append(text != null && !text.isEmpty() ? ": " + text : "")
                    .append(picture != null ? " {" + picture + "}" : "").append(view.isEnabled() ? "" : " (disabled)").append('\n');
        }
        // A view that is not listed adds no indent, so its children stay at its own level.
        String inner = listed ? indent + "  " : indent;
        // Bottom navigation badges are not views here, so each visible one is printed from the
        // menu, with its number if it has one.
        if (view instanceof BottomNavigationView) {
            Menu tabs = ((BottomNavigationView) view).getMenu();
            for (int i = 0; i < tabs.size(); i++) {
                BadgeDrawable badge = ((BottomNavigationView) view).getBadge(tabs.getItem(i).getItemId());
                if (badge != null && badge.isVisible()) {
                    out.append(inner).append("badge ").append(app.getResources().getResourceEntryName(tabs.getItem(i).getItemId()))
                            .append(badge.hasNumber() ? ": " + badge.getNumber() : "").append('\n');
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (view instanceof RecyclerView) {
                    // Rows are headed with their adapter position, which differs from the child
                    // index once the list has scrolled.
                    out.append(inner).append("row ").append(((RecyclerView) view).getChildAdapterPosition(child)).append(":\n");
                    describe(child, inner + "  ", out);
                } else {
                    describe(child, inner, out);
                }
            }
        }
    }

    /** The drawable resource an image view shows (or a text-less view's background), by name; or null. */
    private String picture(View view) {
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        // A background is used only for views that are not groups, when no image drawable is
        // found.
        if (drawable == null && !(view instanceof ViewGroup)) {
            drawable = view.getBackground();
        }
        Object shadow = drawable == null ? null : Shadow.extract(drawable);
        int resource = shadow instanceof ShadowDrawable ? ((ShadowDrawable) shadow).getCreatedFromResId() : 0;
        // createdFromResId is 0 for a drawable not loaded from a resource, and then null is
        // returned.
        return resource > 0 ? app.getResources().getResourceEntryName(resource) : null;
    }
}
