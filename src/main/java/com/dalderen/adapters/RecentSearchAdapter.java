/*
 * Lists previous search terms in a RecyclerView, one recent_search_item row per SearchHistory
 * entry. The caller supplies one click listener, which goes on the text view of every row. It is
 * attached once, when the holder is created, because the same listener serves all rows and the
 * clicked view is its only argument.
 */
package com.dalderen.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalderen.R;
import com.dalderen.chat.model.SearchHistory;

import java.util.List;

public class RecentSearchAdapter extends RecyclerView.Adapter<RecentSearchAdapter.RecentSearchViewHolder> {

    private List<com.dalderen.chat.model.SearchHistory> items;
    private View.OnClickListener itemClickListener;

    public RecentSearchAdapter( List<SearchHistory> items, View.OnClickListener itemClickListener) {
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecentSearchAdapter.RecentSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       LayoutInflater inflater = LayoutInflater.from(parent.getContext());
       View view = inflater.inflate(R.layout.recent_search_item, parent, false);
       return new RecentSearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecentSearchViewHolder holder, int position) {
            holder.recentSearchText.setText(items.get(position).getSearchTerm());
    }

    /**
     * Clears and refills the list given to the constructor in place, then redraws all rows; an
     * empty argument leaves no rows.
     */
    public void replaceItems(List<SearchHistory> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    class RecentSearchViewHolder extends  RecyclerView.ViewHolder{

        TextView recentSearchText;

        RecentSearchViewHolder ( View itemView){
            super(itemView);

            recentSearchText = itemView.findViewById(R.id.recentSearchItem);
            recentSearchText.setOnClickListener(itemClickListener);
        }

    }
}
