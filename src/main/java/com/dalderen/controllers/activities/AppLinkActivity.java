/*
 * Routes an incoming link URI to a screen, stacking MainActivity beneath it so that back leads to
 * the main screen. Post links are fetched through PostViewModel, and the post opens once the
 * GET_SINGLE_POST response arrives. User links start SingleUserActivity at once. Any other URI
 * posts an empty success, so the observer opens only the main screen. The observer is registered
 * after those calls, which works because LiveData hands its latest value to a new observer once
 * the observer becomes active.
 */
package com.dalderen.controllers.activities;

import android.app.TaskStackBuilder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.dalderen.R;
import com.dalderen.events.ApiEvent;
import com.dalderen.chat.model.Post;
import com.dalderen.viewmodel.PostViewModel;
import com.dalderen.response.ServiceResponse;

import org.apache.commons.lang3.StringUtils;

public class AppLinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_link);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }


        PostViewModel postFetchViewModel = ViewModelProviders.of(this).get(PostViewModel.class);

        // get intent data
        Intent intent = getIntent();

        Uri data = intent.getData();
        String dataString = (data != null) ? data.toString() : "";

        Log.d("com.dalderen", "dataString: " + dataString);

        // The stack starts with MainActivity flagged to clear any existing task, so the started
        // screens replace whatever task was running.
        TaskStackBuilder tsb = TaskStackBuilder.create(this);
        Intent parentIntent = new Intent(this, MainActivity.class);
        parentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        tsb.addNextIntent(parentIntent);


        // containsAny matches either marker anywhere in the string, query included. The post
        // marker is checked first, so a URI holding both is treated as a post link.
        if(StringUtils.containsAny(dataString, new CharSequence[]{ "/link/u/", "/link/p/"})) {
            if (dataString.contains("/link/p/")) {

                // Takes the last path segment as the id. For ".../link/p/42/?ref=x" the id is "42".
                String postID = Uri.parse(dataString).getLastPathSegment();

                postFetchViewModel.loadPost(postID);
            } else if (dataString.contains("/link/u/")) {
                // Takes the last path segment, so ".../link/u/alice/" gives "alice".
                String userName = Uri.parse(dataString).getLastPathSegment();

                Bundle userFollowBundle = new Bundle();
                userFollowBundle.putString("USER_NAME", userName);
                userFollowBundle.putString("USER_ID", userName);
                Intent singleUserActivityIntent = new Intent(this, SingleUserActivity.class);
                singleUserActivityIntent.putExtras(userFollowBundle);

                tsb.addNextIntent(singleUserActivityIntent);
                tsb.startActivities();
                finish();
            }
        } else {
            // This success carries no object data, so the observer skips SinglePostActivity and
            // starts only MainActivity.
            postFetchViewModel.getResponse().postValue(ServiceResponse.successServiceResponse(ApiEvent.GET_SINGLE_POST, "Operation successful"));
        }
        // open the loaded post on top of the main screen
        postFetchViewModel.getResponse().observe(this, r -> {
            if(ApiEvent.GET_SINGLE_POST.equals(r.getEvent())) {
                if(r.isStatus() && r.getObjectData() != null) {
                    Post post = (Post) r.getObjectData();
                    Bundle mBundle = new Bundle();
                    mBundle.putLong("POST_ID", post.getId());
                    mBundle.putSerializable("POST_SERIALIZED", post);

                    Intent activityIntent = new Intent(this, SinglePostActivity.class);
                    activityIntent.putExtras(mBundle);
                    tsb.addNextIntent(activityIntent);
                }
                // Runs whether or not the post loaded, so a failed load still leaves the user on
                // the main screen and closes this one.
                tsb.startActivities();
                finish();
            }
        });
    }



    @Override
    public void onBackPressed() {
        // back is ignored on this screen
    }
}
