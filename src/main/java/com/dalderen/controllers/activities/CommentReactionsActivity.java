/*
 * Shows the people who reacted to a comment. onCreate reads a Comment and a Post from the
 * launching intent and asks the AuthViewModel to load reactions keyed on their cloud ids. Until a
 * response arrives the list stays hidden and a progress bar shows. The observer on the reactions
 * LiveData fills the PeopleSearchAdapter2 list and writes the profiles back into the view model.
 * The toolbar's home arrow acts as back.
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
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Post;
import com.dalderen.viewmodel.AuthViewModel;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.adapters.PeopleSearchAdapter2;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

public class CommentReactionsActivity extends AppCompatActivity
{
    private PeopleSearchAdapter2 adapter;
    private RecyclerView peopleRecyclerView;
    private SmoothProgressBar progressBar;
    private AuthViewModel viewModel;

    @Override
    protected void onCreate(Bundle bundle)
    {
        Comment comment;
        Post post;
        super.onCreate(bundle);
        setContentView(R.layout.activity_comment_reactions);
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
        // A missing extras bundle becomes an empty one, so the lookups below return null instead
        // of throwing and lead into the finish branch.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        comment = (Comment) extras.getSerializable("COMMENT_OBJECT");
        post = (Post) extras.getSerializable("POST_OBJECT");
        // Without both objects and non-empty cloud ids there is nothing to query, so the screen
        // closes before any view model call or observer is set up.
        if (comment == null || post == null || comment.getCloudId().isEmpty() ||
                post.getCloudId().isEmpty())
        {
            finish();
            return;
        }
        // The post id and comment id are what this reactions request is keyed on.
        this.viewModel.loadCommentReactions(post.getCloudId(), comment.getCloudId());
        this.peopleRecyclerView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        // The adapter starts from whatever profile list the view model holds; the observer below
        // replaces it through setProfiles after each non-empty result.
        this.adapter = new PeopleSearchAdapter2(this, this.viewModel.getProfiles());
        this.peopleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.peopleRecyclerView.setAdapter(this.adapter);
        this.viewModel.getReactionsResponse().observe(this, serviceResponse ->
        {
            // Null responses and responses for any event other than GET_COMMENT_REACTIONS are
            // ignored.
            if (serviceResponse == null || !ApiEvent.GET_COMMENT_REACTIONS.equals(serviceResponse.getEvent())) {
                return;
            }
            if (!serviceResponse.isStatus() || serviceResponse.getObjectData() == null) {
                if (serviceResponse.getMessage() != null && !serviceResponse.getMessage().isEmpty()) {
                    SnackbarHelper.showSnackbar(this, serviceResponse.getMessage());
                }
            } else if (((List) serviceResponse.getObjectData()) != null && ((List) serviceResponse.getObjectData()).size() > 0) {
                this.adapter.setUsers((List) serviceResponse.getObjectData());
                this.adapter.notifyDataSetChanged();
                this.peopleRecyclerView.setVisibility(View.VISIBLE);
                this.viewModel.setProfiles((List) serviceResponse.getObjectData());
            }
            // This runs for failures and successes alike, so the progress bar is hidden after
            // every matching response.
            this.progressBar.setVisibility(View.GONE);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // The home arrow enabled in onCreate arrives as android.R.id.home and is routed to normal
        // back behaviour.
        if (menuItem.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
