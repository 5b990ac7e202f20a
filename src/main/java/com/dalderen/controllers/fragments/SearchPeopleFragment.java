/*
 * Shows people search results from the activity-scoped GroupChatViewModel in a list, a no-result
 * text or a progress bar. The screen opens with only the progress bar visible and the adapter
 * seeded with participants the view model already holds. SEARCH_USERS responses fill the list on
 * success or show the server message on failure, and the follow-state LiveData switches the
 * progress bar on and off as searches begin and end. Only one of the three views is meant to be
 * visible after each update.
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
import com.dalderen.adapters.PeopleSearchAdapter2;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

public class SearchPeopleFragment extends Fragment {
    private PeopleSearchAdapter2    peopleAdapter;
    private GroupChatViewModel viewModel;
    private RecyclerView       peopleList;
    private SmoothProgressBar  progressBar;

    public static SearchPeopleFragment newInstance() {
        return new SearchPeopleFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping to the activity shares the participants and responses with other fragments of
        // that activity.
        viewModel = ViewModelProviders.of(getActivity()).get(GroupChatViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_people, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView noResult = view.findViewById(R.id.noResultTextView);
        noResult.setText(R.string.no_people_search_result);

        peopleList  = view.findViewById(R.id.peopleResults);
        progressBar = view.findViewById(R.id.waitIcon);

        // Earlier participants are passed in, but the list stays hidden until a response or state
        // change shows it.
        peopleAdapter = new PeopleSearchAdapter2(getActivity(), viewModel.getParticipants());

        peopleList.setLayoutManager(new LinearLayoutManager(getContext()));
        peopleList.setAdapter(peopleAdapter);
        peopleList.setVisibility(View.GONE);

        noResult.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // subscribe for search result
        viewModel.getUsersResponse().observe(getViewLifecycleOwner(), response -> {
            // The users response holder is shared, so only SEARCH_USERS events are handled here.
            if (response == null || !ApiEvent.SEARCH_USERS.equals(response.getEvent())) {
                return;
            }

            // A successful response with a null or empty list changes neither the adapter nor the
            // list visibility.
            if (response.isStatus()) {
                List users = (List) response.getObjectData();

                if (users != null && users.size() > 0) {
                    peopleAdapter.setUsers(users);
                    peopleAdapter.notifyDataSetChanged();

                    // A shown list is hidden again only when the follow state becomes true.
                    peopleList.setVisibility(View.VISIBLE);

                    // keep the results in the view model
                    viewModel.setParticipants(users);
                }
            } else {
                // A failure with a null or empty message shows no snackbar, only the no-result
                // text if the list is hidden.
                if (response.getMessage() != null && !response.getMessage().isEmpty()) {
                    SnackbarHelper.showSnackbar(getActivity(), response.getMessage());
                }
            }

            // The no-result text shows whenever this response left the list hidden, even when the
            // adapter still holds earlier results.
            if (peopleList.getVisibility() != View.VISIBLE) {
                noResult.setVisibility(View.VISIBLE);
            } else {
                noResult.setVisibility(View.GONE);
            }

            // Each handled response ends the progress display, successful or not.
            progressBar.setVisibility(View.GONE);
        });

        // is searching, display progress bar
        viewModel.getFollowState().observe(getViewLifecycleOwner(), isSearching -> {
            // True hides both the list and the no-result text behind the progress bar; false hides
            // only the progress bar, leaving the rest to the response observer.
            if (isSearching) {
                peopleList.setVisibility(View.GONE);
                noResult.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
