package com.dalderen.controllers.activities;

import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.m;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.q;
import androidx.lifecycle.J;

import com.dalderen.R;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.model.Post;
import com.dalderen.viewmodel.MessageViewModel;
import com.dalderen.response.ServiceResponse;

import h.a.a.a.e_2;

/**
 * Opened from a push notification. It acknowledges delivery, then rebuilds the stack with
 * MainActivity at the bottom, optionally adding the post screen on top.
 */
public class CloudMessagingActivity extends m {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_messaging);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        a(toolbar);
        if (f() != null){
        f().d(false);
    }


        MessageViewModel cloudMessageViewModel = J.a(this).a(MessageViewModel.class);

        Bundle mBundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // Defaults to the main screen when REDIRECT_TO is missing or empty.
        String activityToOpen = "MAIN_ACTIVITY";
        if(mBundle.get("REDIRECT_TO") != null && !mBundle.get("REDIRECT_TO").toString().isEmpty())
            activityToOpen = mBundle.get("REDIRECT_TO").toString();

        TaskStackBuilder tsb = TaskStackBuilder.create(this);
        Intent parentIntent = new Intent(this, MainActivity.class);
        // The notification extras are forwarded to MainActivity without the SOURCE_CLOUD_MESSAGING
        // key.
        mBundle.remove("SOURCE_CLOUD_MESSAGING");
        parentIntent.putExtras(mBundle);
        parentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        tsb.addNextIntent(parentIntent);

        String messageId = mBundle.getString("MESSAGE_ID");

        // submit delivery acknowledgement for notifications
        if(!e_2.b(messageId)) {
            // Sent only when the notification carries a message id.
            cloudMessageViewModel.submitWithDelay("DELIVERED", messageId);
        }

        // fetch data intents
        if("SINGLE_POST_ACTIVITY".equals(activityToOpen)) {
            String postId = (mBundle.get("POST_ID") != null) ? mBundle.get("POST_ID").toString() : null;

            if(postId != null && !postId.isEmpty()) {
                // The post is loaded after a 1000 ms delay on the main thread.
                ThreadHelper.runOnMainThreadDelayed(ref -> {
                    cloudMessageViewModel.loadPostDetail(postId);
                }, 1000L);
            } else {
                // A missing post id still produces a GET_SINGLE_POST response, so the stack is
                // always started.
                cloudMessageViewModel.getResponse().a(ServiceResponse.failureServiceResponse(ApiEvent.GET_SINGLE_POST, "Null PostID from Cloud messaging"));
            }
        } else {
            // Non-post redirects post a GET_SINGLE_POST response with no data, so only the main
            // screen is opened.
            cloudMessageViewModel.getResponse().a(ServiceResponse.successServiceResponse(ApiEvent.GET_SINGLE_POST, "Operation successful"));
        }

        cloudMessageViewModel.getResponse().a(this, res -> {
            if (ApiEvent.GET_SINGLE_POST.equals(res.getEvent())) {
                if (res.isStatus() && res.getObjectData() != null) {
                    Post data = (Post) res.getObjectData();
                    Bundle mBundle2 = new Bundle();
                    mBundle2.putLong("POST_ID", data.getId());
                    mBundle2.putSerializable("POST_SERIALIZED", data);

                    Intent activityIntent = new Intent(this, SinglePostActivity.class);
                    activityIntent.putExtras(mBundle2);
                    tsb.addNextIntent(activityIntent);
                }
                // Unlike AppLinkActivity, this activity does not call finish() here.
                tsb.startActivities();
            }
        });

        // Clearing older notifications.
        q.a(this).a();
    }
}
