/*
 * Supplies the two search tabs, posts then people, creating a new fragment for each position and
 * labelling it from TAB_TITLES.
 */
package com.dalderen.listeners;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;

import com.dalderen.R;
import com.dalderen.controllers.fragments.SearchPeopleFragment;
import com.dalderen.controllers.fragments.SearchPostsFragment;

public class SearchPagerAdapter extends FragmentPagerAdapter {

    private final Context context;

    private static final int[] TAB_TITLES = new int[]{R.string.search_result_tab_text_1, R.string.search_result_tab_text_2};

    public SearchPagerAdapter(Context context, FragmentManager fm) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab's fragment reaches
        // RESUMED; the others stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    /**
     * Any position other than 1 returns the posts fragment; FragmentPagerAdapter keeps fragments
     * it has created and calls this only for a position it has not yet filled.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return SearchPostsFragment.newInstance();
            case 1:
                return SearchPeopleFragment.newInstance();
            default:
                return SearchPostsFragment.newInstance();

        }
    }
    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Unlike getItem(), this has no fallback, so a position outside 0..1 throws.
        return context.getResources().getString(TAB_TITLES[position]);
    }
}
