/*
 * Lists the users who reacted to a post, loaded through AuthViewModel by the post's cloud id.
 * onCreate checks the extras, starts the load and hides the list behind the progress bar. The list
 * is shown when a GET_POST_REACTIONS response carries a non-empty list, and those users are also
 * stored back in the view model with setProfiles.
 */
package com.dalderen.controllers.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalderen.R;
import com.dalderen.chat.model.Post;
import com.dalderen.viewmodel.AuthViewModel;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.adapters.PeopleSearchAdapter2;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

/**
 * Lists the users who reacted to a post; closes at once unless a post with a non-empty cloud id
 * arrives in the extras (POST_OBJECT).
 */
public class PostReactionsActivity extends AppCompatActivity
{
    /**
     * Created with the view model's stored profiles; the response list reaches it through
     * setUsers.
     */
    private PeopleSearchAdapter2 adapter;
    private RecyclerView peopleRecyclerView;
    private SmoothProgressBar progressBar;
    private AuthViewModel viewModel;

    @Override
    protected void onCreate(Bundle bundle)
    {
        Post post;
        super.onCreate(bundle);
        setContentView(R.layout.activity_post_reactions);
        this.viewModel = ViewModelProviders.of(this).get(AuthViewModel.class);
        this.progressBar = (SmoothProgressBar) findViewById(R.id.waitIcon);
        this.peopleRecyclerView = (RecyclerView) findViewById(R.id.peopleResults);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.toolbarTitle)).setText("Liked by");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        post = (Post) extras.getSerializable("POST_OBJECT");
        // A missing post or an empty cloud id ends the screen before any request is sent.
        if (post == null || post.getCloudId() == null || post.getCloudId().isEmpty())
        {
            finish();
            return;
        }
        // The request goes out before the observer is registered; LiveData still delivers its
        // latest value once observe is called on the active screen.
        this.viewModel.loadPostReactions(post.getCloudId());
        // The list stays hidden until a non-empty result arrives, so a failed or empty load leaves
        // only the toolbar.
        this.peopleRecyclerView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        // Starts from the profiles the view model already holds.
        this.adapter = new PeopleSearchAdapter2(this, this.viewModel.getProfiles());
        this.peopleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.peopleRecyclerView.setAdapter(this.adapter);
        this.viewModel.getReactionsResponse().observe(this, serviceResponse ->
        {
            if (serviceResponse == null || !ApiEvent.GET_POST_REACTIONS.equals(serviceResponse.getEvent())) {
                return;
            }
            // Failure or a null list shows the server's message when it has one; an empty list
            // shows nothing. In every case the progress bar is hidden below.
            if (!serviceResponse.isStatus() || serviceResponse.getObjectData() == null) {
                if (serviceResponse.getMessage() != null && !serviceResponse.getMessage().isEmpty()) {
                    SnackbarHelper.showSnackbar(this, serviceResponse.getMessage());
                }
            } else if (((List) serviceResponse.getObjectData()).size() > 0) {
                // The raw List is passed on unchecked; its items must be whatever type the adapter
                // and setProfiles expect.
                this.adapter.setUsers((List) serviceResponse.getObjectData());
                this.adapter.notifyDataSetChanged();
                this.peopleRecyclerView.setVisibility(View.VISIBLE);
                // Kept in the view model so it holds the loaded users as well.
                this.viewModel.setProfiles((List) serviceResponse.getObjectData());
            }
            this.progressBar.setVisibility(View.GONE);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // The toolbar's up arrow behaves like the back button.
        if (menuItem.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
