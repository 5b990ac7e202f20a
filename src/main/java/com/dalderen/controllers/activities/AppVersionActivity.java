/*
 * Shows the changelog and current version read from default shared preferences, and offers store
 * buttons for updating. An advice value of UPGRADE hides the close button, which leaves the store
 * buttons or a double back press as the ways out. Each time the screen is created it stores a
 * later time at which to show it again. The store buttons open fixed store URLs and finish, while
 * close opens MainActivity.
 */
package com.dalderen.controllers.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.dalderen.R;
import com.dalderen.helpers.ActivityNavigator;

public class AppVersionActivity extends AppCompatActivity {

    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
     * the toast rather than finishing.
     */
    private long lastBackPressTime;

    private SharedPreferences sharedSystemPreferences;

    private Button playStoreButton;
    private Button galaxyStoreButton;
    private Button closeButton;
    private String updateUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        TextView changeLog = findViewById(R.id.changeLogText);
        TextView currentVersionText = findViewById(R.id.currentVersionText);

        playStoreButton = findViewById(R.id.updateBtPlayStore);
        galaxyStoreButton = findViewById(R.id.updateBtGalaxyStore);
        closeButton = findViewById(R.id.closeBt);

        sharedSystemPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults apply when a preference is absent: NO_ACTION keeps the close button, and a
        // missing version shows as a bare "v".
        String appAdvice = sharedSystemPreferences.getString("APP_VERSION_ADVICE", "NO_ACTION");
        String changeLogString = sharedSystemPreferences.getString("APP_VERSION_CHANGE_LOG", getString(R.string.default_changelog));
        String currentVersion = sharedSystemPreferences.getString("APP_VERSION_CURRENT_VERSION_STRING", "");
        updateUrl = sharedSystemPreferences.getString("APP_VERSION_UPDATE_URL", "https://play.google.com/store/apps/details?id=com.dalderen");

        changeLog.setText(changeLogString);
        currentVersionText.setText(getString(R.string.app_version_current_version) + ": v" + currentVersion);

        if("UPGRADE".equals(appAdvice)) {
            closeButton.setVisibility(View.GONE);
        }

        // Listeners are attached before the next-show time is saved. The commit below writes
        // synchronously before onCreate returns.
        setupClickListeners();
        // remember when to show this screen again
        // (current time in millis + 3 days in milli secs)
        sharedSystemPreferences.edit()
                .putLong(
                        "APP_VERSION_NEXT_UPDATE_SCREEN_TIME",
                        System.currentTimeMillis() + 259200000L
                        )
                .commit();
    }

    /**
     * Each listener finishes this screen after starting its target, so back from the store or from
     * the main screen does not return here.
     */
    public void setupClickListeners() {
        playStoreButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalderen"));
            startActivity(intent);
            finish();
        });

        galaxyStoreButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://galaxy.store/dalderen"));
            startActivity(intent);
            finish();
        });

        closeButton.setOnClickListener(v -> {
            ActivityNavigator.openActivity(this, MainActivity.class, new Bundle());
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms finish the screen. A press at 10,000 ms stores that time, and
        // a press at 11,500 ms then passes because 12,000 exceeds it.
        if(lastBackPressTime + 2000L > System.currentTimeMillis()) {
            finish();
        } else {
            Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_SHORT)
                    .show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }
}
