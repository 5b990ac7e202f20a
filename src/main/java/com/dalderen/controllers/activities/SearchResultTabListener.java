package com.dalderen.controllers.activities;

import com.google.android.material.tabs.TabLayout;

/**
 * Recolors the search result tab titles: the selected tab gets the selected text color and the one
 * it replaces goes back to the plain color. The pager switch itself is left to setupWithViewPager.
 */
class SearchResultTabListener implements TabLayout.OnTabSelectedListener {

    /**
     * The activity is held so that the tab colors come from its own updateTabColor.
     */
    final SearchResultActivity activity;

    SearchResultTabListener(SearchResultActivity searchResultActivity) {
        this.activity = searchResultActivity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // true marks the newly selected tab; false in onTabUnselected marks the one that lost
        // selection.
        activity.updateTabColor(tab, true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        activity.updateTabColor(tab, false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting a tab keeps its color
    }
}
