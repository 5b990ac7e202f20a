/*
 * Provides a search box and a list of recent entries backed by HomeViewModel. Releasing Enter with
 * a trimmed query of at least three characters hands the box to
 * SearchActionHandler.openPostSearch, and a shorter query only shows a snackbar. Tapping a recent
 * entry copies its text into the box, moves the cursor to the end and shows the keyboard. Recent
 * entries arrive through a view model LiveData whose load starts once the observer is attached.
 */
package com.dalderen.controllers.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalderen.R;
import com.dalderen.viewmodel.HomeViewModel;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.SearchActionHandler;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.adapters.RecentSearchAdapter;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    private EditText           searchBox;
    private RecyclerView       recentList;
    private RecentSearchAdapter recentAdapter;
    private HomeViewModel      viewModel;
    private FragmentActivity activity;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        viewModel = ViewModelProviders.of(activity).get(HomeViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onPause() {
        // Hides the keyboard whenever the fragment pauses, so it does not stay open after leaving
        // the screen.
        CommonUtils.hideKeyboard(activity, recentList);
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchBox = view.findViewById(R.id.searchBox);
        searchBox.requestFocus();

        searchBox.setOnKeyListener((v, keyCode, event) -> {
            // Only Enter is handled, and only on key-up; the key-down returns false below and is
            // left for default handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    String searchQuery = ((EditText) v).getText().toString().trim();

                    // The isEmpty test is covered by the length test; for example, "ab " trims to
                    // "ab" of length 2 and is rejected, with the event consumed.
                    if (searchQuery.isEmpty() || searchQuery.length() < 3) {
                        SnackbarHelper.showSnackbar(activity, "Search query too short");
                        return true;
                    }

                    // Whether the key event counts as consumed is decided by openPostSearch.
                    return SearchActionHandler.openPostSearch(getContext(), v);
                }
            }

            return false;
        });

        recentList = view.findViewById(R.id.recentItems);
        recentList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Each clicked view is cast to TextView, so the adapter must attach this listener only to
        // TextViews.
        View.OnClickListener clickListener = v -> {
            TextView clickedTextView = (TextView) v;

            searchBox.setText(clickedTextView.getText().toString().trim());
            searchBox.setSelection(searchBox.getText().length());

            CommonUtils.showKeyboard(getContext(), v);
        };

        recentAdapter = new RecentSearchAdapter(new ArrayList<>(), clickListener);

        recentList.setAdapter(recentAdapter);

        // subscribe for recent search events
        viewModel.getRecentContactsResponse().observe(getViewLifecycleOwner(), recentList -> recentAdapter.replaceItems(recentList));
        // Loading starts after the observer is attached, and each list it delivers replaces every
        // item in the adapter.
        viewModel.loadRecentContacts();
    }
}
