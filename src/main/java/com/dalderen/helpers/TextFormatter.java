package com.dalderen.helpers;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.dalderen.R;
import com.dalderen.listeners.MentionSpan;
import com.dalderen.listeners.Patterns;

import java.util.regex.Matcher;

/**
 * Marks the #tags, @mentions and http links of a text (Patterns.MENTION_PATTERN). Shown text gets
 * a clickable MentionSpan on each match; text being typed gets the primary colour on each match,
 * as MentionTextWatcher colours single keystrokes.
 */
public class TextFormatter {

    /**
     * Null text gives an empty string, so the result can always be cast to SpannableString.
     */
    public static SpannableString toSpannable(Context context, String text) {
        SpannableString spannable = new SpannableString(text != null ? text : "");
        Matcher matcher = Patterns.MENTION_PATTERN.matcher(spannable);
        while (matcher.find()) {
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text typed at either edge of a match does not join
            // its span.
            spannable.setSpan(new MentionSpan(context, matcher.group()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * This and the three methods below return exactly what toSpannable returns.
     */
    public static Spanned toSpanned(Context context, String text) {
        return toSpannable(context, text);
    }

    public static SpannableString format(Context context, String text) {
        return toSpannable(context, text);
    }

    public static SpannableString formatText(Context context, String text) {
        return toSpannable(context, text);
    }

    public static SpannableString formatPostText(Context context, String text) {
        return toSpannable(context, text);
    }

    /**
     * Recolours the whole text in place, e.g. after a paste: the colours left by earlier keystrokes
     * are dropped, then every match gets the primary colour.
     */
    public static void formatText(Context context, Editable editable) {
        // Every ForegroundColorSpan is removed, not only the ones this class added.
        for (ForegroundColorSpan span : editable.getSpans(0, editable.length(), ForegroundColorSpan.class)) {
            editable.removeSpan(span);
        }
        Matcher matcher = Patterns.MENTION_PATTERN.matcher(editable);
        while (matcher.find()) {
            // Each match gets a new span object, because one span object holds only one range in a
            // text.
            editable.setSpan(new ForegroundColorSpan(context.getColor(R.color.colorPrimary)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
