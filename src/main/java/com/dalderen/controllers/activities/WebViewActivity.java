/*
 * Opens WEB_VIEW_URL in a WebView with JavaScript enabled. PageFinishedClient reports into
 * pageResponse, a LiveData owned by this screen, and the observer hides the progress bar once a
 * report marks the page finished. A view-link analytics event is logged in the background.
 */
package com.dalderen.controllers.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.dalderen.R;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.PageFinishedClient;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.response.WebViewClientResponse;
import com.dalderen.viewmodel.AnalyticsViewModel;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Shows the page at "WEB_VIEW_URL" inside the app, titled with "PAGE_TITLE"; the progress bar runs
 * until the page has finished loading.
 */
public class WebViewActivity extends AppCompatActivity {

    private WebView webView;

    private SmoothProgressBar progressBar;

    private AnalyticsViewModel viewModel;

    /**
     * Filled by PageFinishedClient and read only by the observer in onCreate.
     */
    private final MutableLiveData<WebViewClientResponse> pageResponse = new MutableLiveData<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        viewModel = ViewModelProviders.of(this).get(AnalyticsViewModel.class);

        // Missing extras become an empty bundle, so a missing URL is read as null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String url = extras.getString("WEB_VIEW_URL");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // Without PAGE_TITLE the title is empty.
            getSupportActionBar().setTitle(extras.getString("PAGE_TITLE", ""));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.waitIcon);
        webView = findViewById(R.id.webView);

        // Only a report of a finished page hides the bar; other reports leave it running.
        pageResponse.observe(this, response -> {
            if (response != null && response.isPageFinished()) {
                progressBar.setVisibility(View.GONE);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageFinishedClient(this, pageResponse));
        // Shown just before loadUrl so it covers the whole page load.
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);

        // Logged once per screen creation, without waiting for the page.
        ThreadHelper.runInBackground(v -> AnalyticsEvents.logViewWebLink(viewModel.getAnalytics()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen directly with finish.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
