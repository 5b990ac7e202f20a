/*
 * Makes a span of text clickable and styled: a click routes by the text's first characters to
 * search, a user screen or an in-app web view. The text and context come from the constructor;
 * TextLinkTouchListener calls openLink directly with the view's context.
 */
package com.dalderen.listeners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalderen.R;
import com.dalderen.controllers.activities.SearchResultActivity;
import com.dalderen.controllers.activities.SingleUserActivity;
import com.dalderen.controllers.activities.WebViewActivity;

public class MentionSpan extends ClickableSpan implements View.OnClickListener {
    private final Context context;
    private final String text;

    public MentionSpan(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    /**
     * Serves both ClickableSpan and View.OnClickListener, which share this signature; nothing
     * happens when the stored context is null.
     */
    public void onClick(View widget) {
        if (context!=null){
            openLink(context);
        }
    }

    /**
     * Text starting with # opens search with SEARCH_KEY as the trimmed text, # kept; @ opens the
     * user screen with USER_ID and USER_NAME both the raw text, @ included; http opens the web
     * view with the text as URL and title. Null, empty or other text does nothing.
     */
    public void openLink(Context context){
        if (text != null && !text.isEmpty() && text.startsWith("#")){
            Bundle bundle = new Bundle();
            bundle.putString("SEARCH_KEY", text.trim());
            Intent intent = new Intent(context, SearchResultActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (text != null && !text.isEmpty() && text.startsWith("@")){
            Bundle bundle = new Bundle();
            bundle.putString("USER_ID", text);
            bundle.putString("USER_IMAGE_URL", "");
            bundle.putString("USER_NAME", text);
            Intent intent = new Intent(context, SingleUserActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (text != null && !text.isEmpty() && text.startsWith("http")){
            Intent i = new Intent(context, WebViewActivity.class);
            Bundle b = new Bundle();
            b.putString("WEB_VIEW_URL", text);
            b.putString("PAGE_TITLE", text);
            i.putExtras(b);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(context.getColor(R.color.colorPrimary));
        ds.setTypeface(Typeface.DEFAULT_BOLD);
        ds.setUnderlineText(false);
    }
}
