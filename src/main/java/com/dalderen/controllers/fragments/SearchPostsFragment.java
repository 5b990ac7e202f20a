/*
 * Shows post search results from the activity-scoped GroupChatViewModel as a list, a no-result
 * message or a progress bar. The adapter starts with messages the view model already holds, but
 * only the progress bar is visible until something changes. SEARCH_POSTS responses fill and reveal
 * the list on success or show the server message on failure, and the loading-state LiveData resets
 * the views while a search runs. The found posts are stored back into the view model as its
 * messages.
 */
package com.dalderen.controllers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalderen.R;
import com.dalderen.viewmodel.GroupChatViewModel;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.adapters.TimelineAdapter2;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

public class SearchPostsFragment extends Fragment {
    private TimelineAdapter2   postsAdapter;
    private GroupChatViewModel viewModel;
    private RecyclerView       postsList;
    private SmoothProgressBar  progressBar;
    private TextView noResultText;

    public static SearchPostsFragment newInstance() {
        return new SearchPostsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the activity, so the messages and responses are shared with
        // other fragments of that activity.
        viewModel = ViewModelProviders.of(getActivity()).get(GroupChatViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_post, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noResultText = view.findViewById(R.id.noResultTextView);
        postsList    = view.findViewById(R.id.postResults);
        progressBar  = view.findViewById(R.id.waitIcon);

        // The view model's current messages seed the adapter, though the list stays hidden at
        // first.
        postsAdapter = new TimelineAdapter2(getActivity(), viewModel.getMessages());

        postsList.setLayoutManager(new LinearLayoutManager(getContext()));
        postsList.setAdapter(postsAdapter);

        postsList.setVisibility(View.GONE);
        noResultText.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        // subscribe for search result
        viewModel.getPostsResponse().observe(getViewLifecycleOwner(), response -> {
            if (response == null || !ApiEvent.SEARCH_POSTS.equals(response.getEvent())) {
                return;
            }

            // A successful response with a null or empty post list leaves the adapter and
            // visibility unchanged, so the no-result message appears if the list was hidden.
            if (response.isStatus()) {
                List posts = (List) response.getObjectData();

                if (posts != null && posts.size() > 0) {
                    postsAdapter.setPosts(posts);
                    postsAdapter.notifyDataSetChanged();

                    // Once shown, the list is hidden again only when the loading state turns true.
                    postsList.setVisibility(View.VISIBLE);

                    // keep the results in the view model
                    viewModel.setMessages(posts);
                }
            } else {
                // Failure messages are shown only when non-empty; the views then fall through to
                // the same visibility rule as an empty success.
                if (response.getMessage() != null && !response.getMessage().isEmpty()) {
                    SnackbarHelper.showSnackbar(getActivity(), response.getMessage());
                }
            }

            // The no-result message shows whenever this response left the list hidden, even when
            // the adapter still holds earlier posts.
            if (postsList.getVisibility() != View.VISIBLE) {
                noResultText.setVisibility(View.VISIBLE);
            } else {
                noResultText.setVisibility(View.GONE);
            }

            // The progress bar is hidden after every SEARCH_POSTS response.
            progressBar.setVisibility(View.GONE);
        });

        // is searching, display progress bar
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), isSearching -> {
            // A true state clears the list and the no-result message before showing progress;
            // false only hides the progress bar.
            if (isSearching) {
                postsList.setVisibility(View.GONE);
                noResultText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
