/*
 * Final holder of a static method taking an item-click listener, a view and a position.
 */
package com.dalderen.listeners;

import android.view.View;

public final class ItemClickDispatcher {
    public static void dispatchItemClick(RecyclerItemTouchListener.OnItemClickListener listener, View child, int position) {
    }
}
