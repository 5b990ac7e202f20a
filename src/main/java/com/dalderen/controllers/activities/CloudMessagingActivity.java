/*
 * Handles a tap on a cloud message notification. It acknowledges delivery and rebuilds a back
 * stack with MainActivity at the bottom. For a single-post redirect it loads the post and adds
 * SinglePostActivity on top. The notification extras travel to MainActivity as well. Other
 * redirects and missing post ids post a response straight away, so the shared observer starts the
 * stack with only the main screen, and finally every notification the app has shown is cancelled.
 */
package com.dalderen.controllers.activities;

import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.ViewModelProviders;

import com.dalderen.R;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.model.Post;
import com.dalderen.viewmodel.MessageViewModel;
import com.dalderen.response.ServiceResponse;

import org.apache.commons.lang3.StringUtils;

public class CloudMessagingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_messaging);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }


        MessageViewModel cloudMessageViewModel = ViewModelProviders.of(this).get(MessageViewModel.class);

        Bundle mBundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String activityToOpen = "MAIN_ACTIVITY";
        // REDIRECT_TO is read through get and toString, so any extra type works. A missing or
        // empty value keeps MAIN_ACTIVITY.
        if(mBundle.get("REDIRECT_TO") != null && !mBundle.get("REDIRECT_TO").toString().isEmpty())
            activityToOpen = mBundle.get("REDIRECT_TO").toString();

        TaskStackBuilder tsb = TaskStackBuilder.create(this);
        Intent parentIntent = new Intent(this, MainActivity.class);
        // SOURCE_CLOUD_MESSAGING is removed before the extras are copied, so MainActivity does not
        // receive that key.
        mBundle.remove("SOURCE_CLOUD_MESSAGING");
        parentIntent.putExtras(mBundle);
        parentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        tsb.addNextIntent(parentIntent);

        String messageId = mBundle.getString("MESSAGE_ID");

        // submit delivery acknowledgement for notifications
        if(!StringUtils.isBlank(messageId)) {
            cloudMessageViewModel.submitWithDelay("DELIVERED", messageId);
        }

        // fetch data intents
        if("SINGLE_POST_ACTIVITY".equals(activityToOpen)) {
            String postId = (mBundle.get("POST_ID") != null) ? mBundle.get("POST_ID").toString() : null;

            if(postId != null && !postId.isEmpty()) {
                // The post load starts after 1000 ms on the main thread. POST_ID goes through
                // toString, so a numeric extra 42 becomes "42".
                ThreadHelper.runOnMainThreadDelayed(ref -> {
                    cloudMessageViewModel.loadPostDetail(postId);
                }, 1000L);
            } else {
                // This failure response still reaches the observer, which then starts only
                // MainActivity.
                cloudMessageViewModel.getResponse().postValue(ServiceResponse.failureServiceResponse(ApiEvent.GET_SINGLE_POST, "Null PostID from Cloud messaging"));
            }
        } else {
            cloudMessageViewModel.getResponse().postValue(ServiceResponse.successServiceResponse(ApiEvent.GET_SINGLE_POST, "Operation successful"));
        }

        cloudMessageViewModel.getResponse().observe(this, res -> {
            if (ApiEvent.GET_SINGLE_POST.equals(res.getEvent())) {
                if (res.isStatus() && res.getObjectData() != null) {
                    Post data = (Post) res.getObjectData();
                    Bundle postBundle = new Bundle();
                    postBundle.putLong("POST_ID", data.getId());
                    postBundle.putSerializable("POST_SERIALIZED", data);

                    Intent activityIntent = new Intent(this, SinglePostActivity.class);
                    activityIntent.putExtras(postBundle);
                    tsb.addNextIntent(activityIntent);
                }
                // Starts the stack on both success and failure of GET_SINGLE_POST.
                tsb.startActivities();
            }
        });

        // Clearing older notifications.
        NotificationManagerCompat.from(this).cancelAll();
    }
}
