/*
 * Shows a single post inside a navigation host. The intent extras are restored into a
 * PostDetailViewModel and also passed as arguments to the graph's start destination. An analytics
 * event for viewing the post is queued through ThreadHelper on each creation.
 */
package com.dalderen.controllers.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dalderen.R;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.OptionsMenuHandler;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.viewmodel.PostDetailViewModel;

public class SinglePostActivity extends AppCompatActivity {
    private PostDetailViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_post);

        viewModel = ViewModelProviders.of(this).get(PostDetailViewModel.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle data = (getIntent() != null && getIntent().getExtras() != null) ? getIntent().getExtras() : new Bundle();

        viewModel.restoreState(data);
        // Called after restoreState, so false is the final value whatever the restore set.
        viewModel.setHasMore(false);

        NavController navController = Navigation.findNavController(this, R.id.single_post_nav_host);
        // Sets the existing graph again, this time with the extras, so the start destination
        // receives them as its arguments.
        navController.setGraph(navController.getGraph(), data);
        ThreadHelper.runInBackground(v -> AnalyticsEvents.logViewPost(viewModel.getAnalytics()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu handling is delegated to OptionsMenuHandler, and the superclass runs only when that
        // handler declines the item.
        if (OptionsMenuHandler.handleMenuItem(this, item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
