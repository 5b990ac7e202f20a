/*
 * Shows search results in two tabs, posts at index 0 and people at index 1, backed by a ViewPager
 * and a GroupChatViewModel. onCreate reads the search term and starting tab from the intent
 * extras, stores the term in the view model, swaps in custom tab views, and runs a first search
 * when the device is online. The toolbar search box reruns the search when Enter is pressed. Two
 * observers show a result icon on a tab when its list comes back non-empty, and the search box
 * hides both icons again before each new search.
 */
package com.dalderen.controllers.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalderen.R;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ConnectionStatus;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.listeners.SearchPagerAdapter;
import com.dalderen.viewmodel.GroupChatViewModel;
import com.dalderen.response.ServiceResponse;

import java.util.List;

public class SearchResultActivity extends AppCompatActivity {

    private GroupChatViewModel searchViewModel;

    private TabLayout tabLayout;

    private EditText searchInput;

    private View gistTabView;

    private View peopleTabView;

    private ImageView  gistResultIcon;

    private ImageView peopleResultIcon;

    /**
     * Picks the selected or normal title color for a tab. It expects the custom view set in
     * setupTabs to be in place, and changes nothing when that view has no searchResultTabTitle.
     */
    final void updateTabColor(TabLayout.Tab tab, boolean isActive){
        TextView tabTitle = (TextView) tab.getCustomView().findViewById(R.id.searchResultTabTitle);
        if(tabTitle!=null) {
            tabTitle.setTextColor(
                    isActive?getResources().getColor(R.color.searchResultTabSelectedTextColor, null):
                            getResources().getColor(R.color.searchResultTabTextColor, null));
        }
    }

    /**
     * Must run after setupWithViewPager, because that call rebuilds the tabs from the adapter and
     * would drop any custom views set earlier.
     */
    private void setupTabs(){
        tabLayout.getTabAt(0).setCustomView(R.layout.search_result_tab_1);
        gistTabView = tabLayout.getTabAt(0).getCustomView();
        TextView gistTabTitle = (TextView) gistTabView.findViewById(R.id.searchResultTabTitle);
        gistTabTitle.setText(R.string.search_result_tab_text_1);
        // The icons are kept in fields so the response observers and the search box can show and
        // hide them later.
        gistResultIcon = gistTabView.findViewById(R.id.gistResultIcon);

        tabLayout.getTabAt(1).setCustomView(R.layout.search_result_tab_2);
        peopleTabView = tabLayout.getTabAt(1).getCustomView();
        peopleResultIcon = peopleTabView.findViewById(R.id.peopleResultIcon);

        tabLayout.addOnTabSelectedListener(new SearchResultTabListener(this));
    }

    private void setupSearchBox(){
        searchInput = findViewById(R.id.toolbarSearch);
        searchInput.setText(searchViewModel.getSearchTerm());
        searchInput.clearFocus();
        // Only the release of Enter is handled and consumed. Every other key event returns false,
        // so normal typing still reaches the field.
        searchInput.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                // The keyboard is hidden before the checks, so it closes even when the search is
                // then rejected.
                CommonUtils.hideKeyboard(this,v);

                if (!ConnectionStatus.isNetworkConnected(this)) {
                    SnackbarHelper.showSnackbar(SearchResultActivity.this, "No internet connection");
                    return true;
                }

                String searchKey = searchInput.getText().toString();
                if (searchKey == null) {
                    return true;
                }
                searchKey = searchKey.trim();
                // Queries shorter than three characters after trimming are rejected. For example,
                // "  ab " trims to "ab" (length 2), so only the snackbar appears and no search
                // runs.
                if (searchKey.isEmpty() || searchKey.length() < 3) {
                    SnackbarHelper.showSnackbar(SearchResultActivity.this, "Search query too short");
                    return true;
                }

                // Only the tab that is currently shown gets its loading flag. The first load in
                // onCreate sets both.
                if(tabLayout.getTabAt(0).isSelected()){
                    searchViewModel.getLoadingState().postValue(true);
                }
                else{
                    searchViewModel.getFollowState().postValue(true);
                }
                // Clears the indicators left by the previous search. The observers turn them back
                // on only for non-empty results.
                if(gistResultIcon!=null) {
                    gistResultIcon.setVisibility(View.GONE);
                }if(peopleResultIcon!=null) {
                    peopleResultIcon.setVisibility(View.GONE);
                }

                // The trimmed key is what gets searched, not the raw field text.
                searchViewModel.search(searchKey);

                return true;
            }

            return false;
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search_result);

        // An empty bundle stands in for missing extras, so the getString defaults below apply.
        Bundle bundle = (getIntent().getExtras() != null) ? getIntent().getExtras() : new Bundle();

        searchViewModel = ViewModelProviders.of(this).get(GroupChatViewModel.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        SearchPagerAdapter adapter = new SearchPagerAdapter(this, getSupportFragmentManager());

        // Give the TabLayout the ViewPager
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Stored before setupSearchBox runs, because that method copies this term into the search
        // field.
        searchViewModel.setSearchTerm(bundle.getString("SEARCH_KEY",""));

        setupTabs();
        setupSearchBox();

        // Any value other than the people constant, including a missing extra, opens the posts
        // tab.
        String tab = bundle.getString("ACTIVE_TAB", "ACTIVE_TAB_POST_RESULT");
        TabLayout.Tab tabToSelect;
        if("ACTIVE_TAB_PEOPLE_RESULT".equals(tab)){
            tabToSelect = tabLayout.getTabAt(1);
            if(tabToSelect!=null) tabToSelect.select();
        }
        else{
            tabToSelect = tabLayout.getTabAt(0);
            if(tabToSelect!=null) tabToSelect.select();
        }

        // When offline, no search runs and neither loading state is set; the user only sees the
        // snackbar.
        if (!ConnectionStatus.isNetworkConnected(this)) {
            SnackbarHelper.showSnackbar(SearchResultActivity.this, "No internet connection");
        }
        else{
            // The first load marks both tabs as loading, because a single search call fills both
            // result sets.
            searchViewModel.getLoadingState().postValue(true);
            searchViewModel.getFollowState().postValue(true);
            searchViewModel.search(bundle.getString("SEARCH_KEY",""));
        }

        // Reacts only to successful SEARCH_POSTS responses. A list with at least one item shows
        // the posts tab icon, and nothing in this observer hides it again.
        searchViewModel.getPostsResponse().observe(this, (ServiceResponse response) -> {
            if(response==null){
                return;
            }

            if (ApiEvent.SEARCH_POSTS.equals(response.getEvent())) {
                if(response.isStatus()){
                    List<?> chats = (List<?>) response.getObjectData();
                    if(chats!=null && chats.size()>0){
                        gistResultIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

        });

        // Mirrors the posts observer, but for SEARCH_USERS responses and the people tab icon.
        searchViewModel.getUsersResponse().observe(this, (ServiceResponse response) -> {
            if(response==null){
                return;
            }

            if (ApiEvent.SEARCH_USERS.equals(response.getEvent())) {
                if(response.isStatus()){
                    List<?> chats = (List<?>) response.getObjectData();
                    if(chats!=null && chats.size()>0){
                        peopleResultIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up hides the keyboard of whichever view holds focus before leaving, since the search
        // field may still have it.
        if (id == android.R.id.home) {
            CommonUtils.hideKeyboard(this, getCurrentFocus());
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
