/*
 * Handles content shared into the app and then finishes itself. It builds a task stack with
 * MainActivity at the root of a fresh task. For a registered user sharing an image or text through
 * ACTION_SEND, it pushes NewPostActivity on top with prefill extras. An unregistered user instead
 * gets error extras on MainActivity that point it to the profile tab. An image share also needs
 * WRITE_EXTERNAL_STORAGE; without it, only MainActivity starts, carrying an error.
 */
package com.dalderen.controllers.activities;

import android.Manifest;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dalderen.R;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.MediaFileCopier;

import org.apache.commons.lang3.StringUtils;

public class ShareIntentHandlerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_intent_handler);

        Intent thisIntent = getIntent();

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent nextIntent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK replaces any existing task, so MainActivity becomes
        // the root and Back from a pushed NewPostActivity lands on it.
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        stackBuilder.addNextIntent(nextIntent);

        Log.d("com.dalderen", "Action: "+thisIntent.getAction()+" :: Type: "+thisIntent.getType());

        // Any other action, or a blank MIME type, skips all handling and starts MainActivity
        // alone.
        if(Intent.ACTION_SEND.equals(thisIntent.getAction()) && !StringUtils.isBlank(thisIntent.getType())){
            if(CommonUtils.isRegisteredUser()) {
                Bundle bundle = (thisIntent.getExtras() != null) ? thisIntent.getExtras() : new Bundle();
                String type = !StringUtils.isBlank(thisIntent.getType()) ? thisIntent.getType() : "";

                Bundle preFillInput = new Bundle();
                boolean loadPage = false;

                if (type.contains("image/")) {
                    //Get Shared image
                    Uri uri = thisIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                    Log.d("com.dalderen", "Image URI raw: "+uri);
                    // A missing stream URI adds no post page; only MainActivity is started.
                    if (uri != null) {
                        int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        Log.d("com.dalderen", "Permission granted: "+(permissionCheck == PackageManager.PERMISSION_GRANTED));
                        // Returns early after starting the stack, so the startActivities call at
                        // the end does not run a second time.
                        if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                            Bundle errorBundle = new Bundle();
                            errorBundle.putString("ERROR", "Permission denied. Create a new post with image and try again");
                            nextIntent.putExtras(errorBundle);
                            stackBuilder.startActivities();
                            finish();
                            return;
                        }else {
                            // The shared content is copied through MediaFileCopier, and the copy's
                            // URI is what gets passed on. DELETE_IMAGE_AFTER_UPLOAD marks that
                            // copy for removal by the post screen.
                            preFillInput.putString("PRE_FILLED_IMAGE", MediaFileCopier.copySharedFile(this, uri, type).getUri());
                            preFillInput.putBoolean("DELETE_IMAGE_AFTER_UPLOAD", true);
                            loadPage = true;
                        }
                    }
                } else if (type.contains("text/")) {
                    //Get shared text
                    String sharedText = bundle.getString(Intent.EXTRA_TEXT);
                    // Blank shared text opens no post page.
                    if (!StringUtils.isBlank(sharedText)) {
                        preFillInput.putString("PRE_FILLED_TEXT", sharedText);
                        loadPage = true;
                    }
                }

                // NewPostActivity is added above MainActivity only when one of the branches
                // produced prefill data.
                if (loadPage) {
                    Intent postIntent = new Intent(this, NewPostActivity.class);
                    postIntent.putExtras(preFillInput);
                    stackBuilder.addNextIntent(postIntent);
                }
            }
            else{
                Bundle errorBundle = new Bundle();
                errorBundle.putString("TAB", "PROFILE");
                errorBundle.putString("ERROR", "You need to login first");
                nextIntent.putExtras(errorBundle);
            }
        }

        // Starts the whole stack at once and removes this activity, so it never stays in the back
        // stack.
        stackBuilder.startActivities();
        finish();
    }
}
