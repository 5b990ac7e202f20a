/*
 * Lists chat contacts, reading the local database first and calling syncContacts when the database
 * holds none or when the user taps reload. ChatContactViewModel exposes two responses, one for
 * database loads and one for network loads, and each is observed here and filtered by its
 * ApiEvent. Both observers fill the adapter, store the list back on the view model, show the count
 * in the subtitle and hide the progress bar. The toolbar switches between a title and a search
 * box. Pressing enter in the box hands the query to SearchActionHandler, and the add-user icon or
 * the title opens the invite screen.
 */
package com.dalderen.controllers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalderen.R;
import com.dalderen.adapters.PeopleSearchAdapter;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.SearchActionHandler;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.viewmodel.ChatContactViewModel;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

public class ChatContactsActivity extends AppCompatActivity {

    private RecyclerView resultsRecycler;
    private PeopleSearchAdapter adapter;
    private EditText searchBox;
    private ImageView addUserIcon;
    private MenuItem searchMenuItem;
    private LinearLayout titleLayout;
    private ChatContactViewModel viewModel;
    private SmoothProgressBar progressBar;
    private TextView subtitleText;
    private TextView titleTextView;

    /**
     * searching records whether the search box replaces the title, so back can close search first.
     * loading guards reload against overlapping syncs and is cleared by either observer.
     */
    private boolean searching = false;
    private boolean loading;

    /**
     * The search menu item is null until onCreateOptionsMenu runs, hence the null checks. Opening
     * shows the keyboard and focuses the box, and closing does the reverse.
     */
    private void setSearchMode(boolean openSearch) {
        if(openSearch) {
            searching = true;
            searchBox.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            if(searchMenuItem != null) searchMenuItem.setVisible(false);

            CommonUtils.showKeyboard(this, searchBox);
            searchBox.requestFocus();
        } else {
            searching = false;
            searchBox.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            if(searchMenuItem != null) searchMenuItem.setVisible(true);

            searchBox.clearFocus();
            CommonUtils.hideKeyboard(this, searchBox);
        }
    }

    private void setupListeners() {
        searchBox.setOnKeyListener((view, keyCode, event) -> {
            // Reacting only on key release means one enter press triggers one search rather than
            // two.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                String query = ((EditText) view).getText().toString().trim();
                // A query under three characters after trimming, such as "ab", shows a snackbar
                // and returns true, so the enter key is consumed without searching.
                if (query.isEmpty() || query.length() < 3) {
                    SnackbarHelper.showSnackbar(ChatContactsActivity.this, "Search query too short");
                    return true;
                }

                return SearchActionHandler.openPeopleSearch(ChatContactsActivity.this, view);
            }
            return false;
        });

        addUserIcon.setOnClickListener(v -> openInvite());
        titleTextView.setOnClickListener(v -> openInvite());
    }

    private void openInvite() {
        // fire analytics
        ThreadHelper.runInBackground(ref -> AnalyticsEvents.logInviteFriend(CommonUtils.getAnalytics(this)));

        Intent intent = new Intent(ChatContactsActivity.this, ChatInviteActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if(searching) {
            setSearchMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(ChatContactViewModel.class);

        setContentView(R.layout.activity_chat_contacts);

        resultsRecycler = findViewById(R.id.peopleResults);
        subtitleText = findViewById(R.id.toolbarSubTitle);
        searchBox = findViewById(R.id.searchBox);
        titleLayout = findViewById(R.id.toolbarTitleLayout);
        progressBar = findViewById(R.id.waitIcon);
        addUserIcon = findViewById(R.id.addUserIcon);
        titleTextView = findViewById(R.id.titleTextView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The progress bar shows during the first database load. The loading flag is not set here,
        // so reload stays available during that load.
        progressBar.setVisibility(View.VISIBLE);
        // load local contacts
        viewModel.loadContactsFromDb();

        // The logged-in user's id goes to the adapter, with "NILL" when the preference is absent.
        String loggedInUserId = viewModel.getPreferences().getString("LOGGED_IN_USER_ID", "NILL");

        // The adapter starts from the list the view model already holds, and setContacts in the
        // observers keeps that list current.
        adapter = new PeopleSearchAdapter(ChatContactsActivity.this, viewModel.getContacts(), loggedInUserId);
        resultsRecycler.setLayoutManager(new LinearLayoutManager(ChatContactsActivity.this));
        resultsRecycler.setAdapter(adapter);

        // load contact list from DB
        viewModel.getDbResponse().observe(this, response -> {
            // Null responses and other events are ignored. A successful but empty result calls
            // syncContacts, and a failure shows its message if it is non-empty. In every case the
            // progress bar hides and loading clears.
            if(response != null && ApiEvent.GET_CHAT_CONTACT_LIST_FROM_DB.equals(response.getEvent())) {
                if(response.isStatus()) {
                    List data = (List) response.getObjectData();
                    if(data != null && !data.isEmpty()) {
                        // set contacts
                        adapter.setUsers(data);
                        adapter.notifyDataSetChanged();
                        resultsRecycler.setVisibility(View.VISIBLE);
                        viewModel.setContacts(data);

                        // For example, 12 items give the subtitle "12 contacts".
                        subtitleText.setText(data.size() + " contacts");
                    } else {
                        // no local users, fetch from internet
                        viewModel.syncContacts();
                    }
                } else {
                    if(response.getMessage() != null && !response.getMessage().isEmpty()) {
                        SnackbarHelper.showSnackbar(
                                ChatContactsActivity.this, response.getMessage());
                    }
                }
                progressBar.setVisibility(View.GONE);
                loading = false;
            }
        });

        // load contact list from internet
        viewModel.getResponse().observe(this, response -> {
            // Network results replace the list only when non-empty, so an empty sync keeps what
            // was already shown.
            if(response != null && ApiEvent.GET_CHAT_CONTACT_LIST_FROM_INTERNET.equals(response.getEvent())) {
                if(response.isStatus()) {
                    List data = (List) response.getObjectData();
                    if(data != null && !data.isEmpty()) {
                        // set contacts
                        adapter.setUsers(data);
                        adapter.notifyDataSetChanged();
                        resultsRecycler.setVisibility(View.VISIBLE);
                        viewModel.setContacts(data);

                        subtitleText.setText(data.size() + " contacts");
                    }
                } else {
                    if(response.getMessage() != null && !response.getMessage().isEmpty()) {
                        SnackbarHelper.showSnackbar(
                                ChatContactsActivity.this, response.getMessage());
                    }
                }
                progressBar.setVisibility(View.GONE);
                loading = false;
            }
        });

        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_contact_list_menu, menu);

        // The search item is taken by position, so it must stay first in chat_contact_list_menu.
        searchMenuItem = menu.getItem(0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed, so it first closes an open search.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if(item.getItemId() == R.id.menu_item_search) {
            setSearchMode(true);
            return true;
        }

        if(item.getItemId() == R.id.menu_item_reload) {
            // A tap while a load is in flight is still consumed but starts nothing.
            if(!loading) {
                progressBar.setVisibility(View.VISIBLE);
                loading = true;
                viewModel.syncContacts();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
