/*
 * Colours mention and hashtag markers while the user types, keeping the text length between edits
 * in previousLength to tell single keystrokes from larger insertions.
 */
package com.dalderen.listeners;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import com.dalderen.R;
import com.dalderen.helpers.TextFormatter;

public class MentionTextWatcher implements TextWatcher {

    private final Context context;
    private int previousLength;

    public MentionTextWatcher(Context context) {
        this.context = context;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        // A growth of more than one character, e.g. 5 to 12 after a paste, hands the whole
        // editable to TextFormatter.formatText; typing, deleting or no change take the else
        // branch.
        if((text.length() - previousLength) > 1){
            TextFormatter.formatText(context,editable);
        } else {
            if (text == null || org.apache.commons.lang3.StringUtils.isEmpty(text)) {
                previousLength = 0;
                return;
            }
            // Only the final character is examined, wherever the edit happened. Each span is
            // SPAN_EXCLUSIVE_INCLUSIVE, so characters typed after @ or # take on its colour until
            // whitespace starts a black span.
            int lastCharIndex = text.length() - 1;
            String lastString = text.substring(lastCharIndex);
            ForegroundColorSpan foregroundSpan;
            if (lastString.equals("@") || lastString.equals("#")) {
                foregroundSpan =  new ForegroundColorSpan(context.getColor(R.color.colorPrimary));
                editable.setSpan(foregroundSpan, lastCharIndex, lastCharIndex + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (lastString.matches("\\s")) {
                foregroundSpan =  new ForegroundColorSpan(context.getColor(R.color.black));
                editable.setSpan(foregroundSpan, lastCharIndex, lastCharIndex + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        previousLength = text.length();
    }
}
