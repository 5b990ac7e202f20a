/*
 * A TimerTask that polls for new home-feed posts each time it fires. It polls only when the device
 * is online, auto-refresh is not paused, and no earlier poll is still marked as running.
 */
package com.dalderen.controllers.fragments;

import com.dalderen.helpers.ConnectionStatus;

import java.util.TimerTask;

class FeedRefreshTask extends TimerTask {

    final HomeFragment homeFragment;

    FeedRefreshTask(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void run() {
        if (ConnectionStatus.isNetworkConnected(homeFragment.getContext()) && !homeFragment.autoRefreshPaused && !homeFragment.homeViewModel.isLoggedIn()) {
            // Marks the poll as running before the request. HomeFragment's filtered-posts observer
            // clears the mark, so polls never overlap. run() executes on the Timer's thread.
            homeFragment.homeViewModel.setLoggedIn(true);
            homeFragment.homeViewModel.loadFilteredPosts();
        }
    }
}
