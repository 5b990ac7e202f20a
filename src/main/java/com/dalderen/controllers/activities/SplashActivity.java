/*
 * Startup router with no layout: it picks the next screen from stored preferences and the
 * launching intent, starts it and finishes itself. The checks run in a fixed order: device
 * registration, app version advice, app links, cloud messages, the login reminder, the first-post
 * reminder, and finally MainActivity. A delayed background task for the referrer invitation code
 * is scheduled on every launch. The boot receiver is registered for launches that get past the
 * cloud-message check, while temp-file cleanup, the pending-message worker and the Branch session
 * start only on the path to MainActivity.
 */
package com.dalderen.controllers.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.dalderen.helpers.MediaFileCopier;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.helpers.PendingMessageWorkerScheduler;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.services.receiver.SystemBootReceiver;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();

    // Called before any routing, so the invitation code can be captured whichever screen opens
    // next.
    captureReferrerInvitation();

    SharedPreferences preferences =
        PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);

    Intent targetIntent;
    // A device not yet marked authenticated always goes to registration, and none of the later
    // checks or background tasks run.
    if(!preferences.getBoolean("DEVICE_AUTHENTICATED", false)){
      targetIntent = new Intent(SplashActivity.this, DeviceRegistrationActivity.class);
      startActivity(targetIntent);
      finish();
    }else {
      String appVersionAdvice = preferences.getString("APP_VERSION_ADVICE", "NO_ACTION");
      // With no stored time the default is twice the current time, which the current time cannot
      // pass, so UPDATE advice alone opens nothing until a time has been stored.
      long nextUpdateScreenTime = preferences.getLong("APP_VERSION_NEXT_UPDATE_SCREEN_TIME", System.currentTimeMillis() * 2);
      // UPGRADE always opens the version screen; UPDATE opens it only after the stored time, e.g.
      // a stored time one hour ahead waits that hour.
      if(org.apache.commons.lang3.StringUtils.equals("UPGRADE", appVersionAdvice) || (org.apache.commons.lang3.StringUtils.equals("UPDATE", appVersionAdvice) && System.currentTimeMillis() > nextUpdateScreenTime)){
        targetIntent = new Intent(SplashActivity.this, AppVersionActivity.class);
        startActivity(targetIntent);
        finish();
      }else {
        String action = intent.getAction();
        Uri data = intent.getData();

        // Only VIEW intents whose data contains the share link prefix go to AppLinkActivity,
        // carrying the same Uri; other VIEW links go on to the later checks.
        if ("android.intent.action.VIEW" .equals(action) && data != null) {
          String uri = data.toString();
          if(uri.contains("https://share.example/link"))  {
            targetIntent = new Intent(SplashActivity.this,
                AppLinkActivity.class);
            targetIntent.setData(data);
            startActivity(targetIntent);
            finish();
            return;
          }
        }
        Bundle extras = getIntent().getExtras() != null?getIntent().getExtras():new Bundle();
        // The flag is read as a string; Boolean.parseBoolean gives true only for "true" in any
        // case, and a missing key gives "false".
        final String sourceCloudMessaging = extras.getString("SOURCE_CLOUD_MESSAGING", Boolean.FALSE.toString());
        boolean messageSourceIsCloud = Boolean.parseBoolean(sourceCloudMessaging);
        if(messageSourceIsCloud){
          targetIntent = new Intent(SplashActivity.this, CloudMessagingActivity.class);
          // All extras are forwarded so CloudMessagingActivity gets the message payload.
          targetIntent.putExtras(extras);
          startActivity(targetIntent);
          finish();
          return;
        }

        // The boot receiver is registered ten seconds later in the background, including on the
        // login and first-post paths below.
        ThreadHelper.runInBackgroundDelayed(aVoid -> {
          registerBootReceiver();
        }, 10000L);

        if(!CommonUtils.isRegisteredUser()){
          //check if we should prompt for login
          long nextLoginReminder = preferences.getLong("NEXT_LOGIN_REMINDER", 0);
          if(System.currentTimeMillis() > nextLoginReminder){
            ActivityNavigator.openActivity(this, LoginActivity.class, new Bundle());
            finish();
            return;
          }
        }

        boolean userHasPosts = preferences.getBoolean("USER_HAS_POSTS", false);
        //check if we should prompt user to make post
        if(!userHasPosts) {
          long nextPostReminder = preferences.getLong("NEXT_USER_POST_REMINDER", 0);
          if(System.currentTimeMillis() > nextPostReminder){
            ActivityNavigator.openActivity(this, FirstPostActivity.class, new Bundle());
            // 604800000 ms is 7 days; storing it before leaving means a prompt shown at time T is
            // not repeated until after T plus one week.
            preferences.edit().putLong("NEXT_USER_POST_REMINDER", System.currentTimeMillis() + 604800000L).apply();
            finish();
            return;
          }
        }

        // The delays are 30 s for temp-file cleanup, 500 ms for the pending-message worker and 10
        // ms for the Branch session, all started only on the MainActivity path.
        ThreadHelper.runInBackgroundDelayed(aVoid -> {
          MediaFileCopier.clearTempFiles();
        }, 30000L);

        //schedule the pending messages worker
        ThreadHelper.runInBackgroundDelayed(aVoid -> {
          PendingMessageWorkerScheduler.startPendingMessageWorker(this);
        }, 500);

        ThreadHelper.runInBackgroundDelayed(aVoid -> {
          initBranchSession();
        }, 10L);

        targetIntent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(targetIntent);
        finish();
      }
    }
  }

  /**
   * Starts a Branch session with an empty callback, passing the data Uri of the intent current at
   * run time.
   */
  private void initBranchSession(){
    Branch.InitSessionBuilder branch = Branch.sessionBuilder(SplashActivity.this);
    branch.withCallback((JSONObject referringParams, BranchError error) -> {});
    Uri uri = getIntent().getData();
    branch.withData(uri);
    branch.init();
  }

  /**
   * Registers a new SystemBootReceiver for ACTION_BOOT_COMPLETED through this activity's context
   * on each call.
   */
  private void registerBootReceiver(){
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
    registerReceiver(new SystemBootReceiver(), intentFilter);
  }

  /**
   * Overriding with an empty body keeps the back button from leaving this screen while it routes.
   */
  @Override
  public void onBackPressed() {
    //back presses are ignored on this screen
  }

  /**
   * Storing the new intent makes later getIntent calls, such as those in the delayed referrer and
   * Branch tasks, see the latest launch.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    //this enables the activity intent to be identified, else, the app always loads the first intent it receives
    setIntent(intent);
  }

  //Stores the referrer invitation code from the dynamic link, if none is stored yet.
  private void captureReferrerInvitation(){
    // Runs two seconds later in the background and asks for the dynamic link only when the stored
    // code is blank, so the first non-blank code stored is kept.
    ThreadHelper.runInBackgroundDelayed(aVoid -> {
      final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
      String storedInvitationCode = preferences.getString("REFERRER_INVITATION_CODE", "");
      if(org.apache.commons.lang3.StringUtils.isBlank(storedInvitationCode)){
        //the invitation code is the last path segment of the dynamic link
        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
            .addOnSuccessListener((linkData) -> {
              // The preference write is moved to another background thread; for a link whose path
              // ends in /invite/ABC the stored code is ABC.
              ThreadHelper.runInBackground(ignored -> {
                // The success result may be null when the intent carries no dynamic link, and its
                // link may be null.
                if(linkData != null && linkData.getLink() != null){
                  Uri link = linkData.getLink();
                  String invitationCode = link.getLastPathSegment();
                  preferences.edit().putString("REFERRER_INVITATION_CODE", invitationCode).apply();
                }
              });
            });
      }
    }, 2000L);
  }
}
