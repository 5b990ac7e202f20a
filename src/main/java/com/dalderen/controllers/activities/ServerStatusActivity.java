/*
 * Shows whether the HTTP and websocket connections work, and lets the user refresh the access
 * token. refreshStatus starts both checks through the view model. Each observer switches its icon
 * to a check or a cross and sets its ready flag, and the swipe spinner stops only once both flags
 * are true. The refresh button disables itself and calls checkConnection. The REFRESH_TOKEN
 * response then reports the outcome, stops the spinner and enables the button again.
 */
package com.dalderen.controllers.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalderen.R;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.Dialogs;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.viewmodel.ServerStatusViewModel;
import com.dalderen.response.ServiceResponse;

public class ServerStatusActivity extends AppCompatActivity {

    private Button refreshButton;

    private SwipeRefreshLayout swipeRefresh;

    private ImageView httpIcon;

    private ImageView wsIcon;

    /**
     * Set when the websocket result arrives and cleared by a swipe. Together with httpReady, it
     * lets the spinner wait for both checks.
     */
    private boolean wsReady = false;

    private boolean httpReady = false;

    private ServerStatusViewModel viewModel;

    private void setRefreshButtonEnabled(boolean enabled) {
        refreshButton.setEnabled(enabled);
    }

    private void bindListeners() {
        refreshButton.setOnClickListener(view -> {
            // Stays disabled until the REFRESH_TOKEN observer enables it again, which blocks
            // repeated taps while a refresh is in flight.
            setRefreshButtonEnabled(false);
            swipeRefresh.setRefreshing(true);
            viewModel.checkConnection();
        });

        swipeRefresh.setOnRefreshListener(() -> {
            // Both icons go back to the pending clock and both flags are cleared before the new
            // checks, so results from an earlier round cannot end the spinner early.
            httpIcon.setBackgroundResource(R.drawable.ic_clock_thin);
            wsIcon.setBackgroundResource(R.drawable.ic_clock_thin);
            httpReady = false;
            wsReady = false;
            refreshStatus();
        });
    }

    /**
     * loadFeed answers through the feed response as the HTTP check, and checkServerStatus answers
     * as the websocket check.
     */
    private void refreshStatus() {
        viewModel.loadFeed();
        viewModel.checkServerStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server_status);

        viewModel = ViewModelProviders.of(this).get(ServerStatusViewModel.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        refreshButton = findViewById(R.id.refreshBt);
        httpIcon = findViewById(R.id.httpConIcon);
        wsIcon = findViewById(R.id.wsIcon);

        bindListeners();

        viewModel.getServerStatusResponse().observe(this, (ServiceResponse response) -> {
            if (response == null) {
                return;
            }

            // The Boolean cast is evaluated only when isStatus() is true, because &&
            // short-circuits. A failed response therefore shows the cross without reading the
            // data.
            if (ApiEvent.SERVER_STATUS_WS.equals(response.getEvent())) {
                wsIcon.setBackgroundResource(response.isStatus() && (Boolean) response.getObjectData() ?
                        R.drawable.ic_check_circle_green : R.drawable.ic_x_circle);

                wsReady = true;
                // If the websocket answers first, the spinner keeps running. It stops when the
                // HTTP observer later finds wsReady already true.
                if (httpReady) swipeRefresh.setRefreshing(false);
            }
        });

        viewModel.getFeedResponse().observe(this, (ServiceResponse response) -> {
            if (response == null) {
                return;
            }

            if (ApiEvent.SERVER_STATUS_HTTP.equals(response.getEvent())) {
                httpIcon.setBackgroundResource(response.isStatus() ?
                        R.drawable.ic_check_circle_green : R.drawable.ic_x_circle);
                httpReady = true;
                if (wsReady) swipeRefresh.setRefreshing(false);
            }
        });

        viewModel.getConnectionResponse().observe(this, (ServiceResponse response) -> {
            if (response == null) {
                return;
            }

            if (ApiEvent.REFRESH_TOKEN.equals(response.getEvent())) {
                if (response.isStatus()) {
                    Dialogs.showAlert(ServerStatusActivity.this, "Access token refreshed successfully");
                } else if (response.getMessage() != null && !response.getMessage().isEmpty()) {
                    SnackbarHelper.showSnackbar(this, response.getMessage());
                }

                // Runs after both success and failure, ending the spinner started by the button
                // tap.
                swipeRefresh.setRefreshing(false);
                setRefreshButtonEnabled(true);
            }
        });

        // First check when the screen opens. Both ready flags still hold their initial false here.
        refreshStatus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
