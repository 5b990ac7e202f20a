/*
 * Handles touches on a TextView whose text holds MentionSpans, opening the span under a lifted
 * finger and otherwise performing a normal click.
 */
package com.dalderen.listeners;

import android.text.Layout;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TextLinkTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView textView = (TextView) v;
        // The text must be a SpannableString and its first ClickableSpan a MentionSpan, or the
        // casts throw.
        SpannableString spannableString = (SpannableString) textView.getText();

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touch coordinates are taken into the text layout: less the padding, plus the scroll.
            int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
            int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
            Layout layout = textView.getLayout();

            int lineNumber = layout.getLineForVertical(y);
            int position = layout.getOffsetForHorizontal(lineNumber, x);

            // Only the first span at the touched offset is opened, and returning true consumes the
            // event.
            ClickableSpan[] links = spannableString.getSpans(position, position, ClickableSpan.class);
            if (links.length != 0) {
                MentionSpan span = (MentionSpan) links[0];
                if (textView.getContext() != null) {
                    span.openLink(textView.getContext());
                }
                return true;
            }
            return v.performClick();
        }
        // Every action other than ACTION_UP returns false, leaving it to the view's own handling.
        return false;
    }

}
