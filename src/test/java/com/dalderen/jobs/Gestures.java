package com.dalderen.jobs;

import android.app.Activity;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What the search and profile job tests do with a finger that the Phone commands don't: touch a
 * word of a shown text (a #tag or @mention), pull a list down to refresh it; and what the phone
 * hands to other apps (printed by Phone as "-> outside the app").
 */
final class Gestures {

    private Gestures() {
    }

    /** Touches the word in the first shown text that holds the passage, as a finger lifts there. */
    static void touchWord(Activity activity, String passage, String word) {
        TextView view = textView(activity.getWindow().getDecorView(), passage);
        if (view == null) {
            throw new IllegalArgumentException("no shown text with " + passage);
        }
        Layout layout = view.getLayout();
        int offset = view.getText().toString().indexOf(word) + 1;
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset);
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Drags a finger down a SwipeRefreshLayout from its top. The spinner then animates into place
     * and calls the refresh listener at the animation's end; Robolectric plays no view animations,
     * so that last call is made here once the pull has set the spinner refreshing.
     */
    static void pullDown(SwipeRefreshLayout view) throws Exception {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, 5 + step * 80, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, x, 805, 0));
        if (view.isRefreshing()) {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        }
    }

    /** What the action printed, where Phone reports an intent that leaves the app. */
    static String printed(Callable<?> action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            action.call();
        } finally {
            System.setOut(out);
        }
        return bytes.toString("UTF-8");
    }

    private static TextView textView(View view, String word) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(word)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
