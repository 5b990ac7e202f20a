/*
 * Keeps the user's search terms, at most one row per distinct term, and returns the most recent
 * ones first.
 */
package com.dalderen.repository;

import android.app.Application;

import com.dalderen.helpers.DatabaseHelper;
import com.dalderen.models.daos.DaoSession;
import com.dalderen.models.daos.SearchHistoryDao;
import com.dalderen.chat.model.SearchHistory;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class SearchHistoryRepository {

    private SearchHistoryDao dao;
    private Application application;

    public SearchHistoryRepository(Application application) {

        this.application = application;
        DaoSession databaseHelper = DatabaseHelper.getDatabase(application);
        this.dao = databaseHelper.getSearchHistoryDao();

    }

    public List<SearchHistory> getRecentSearches(int limit) {

        QueryBuilder<SearchHistory> query = dao.queryBuilder();
        query.orderDesc(SearchHistoryDao.Properties.CreatedAt);
        // limit caps the rows after sorting by creation time, newest first.
        query.limit(limit);

        return query.list();

    }

    /**
     * A term that is already stored is not saved again, so its row keeps its old creation time and
     * repeating a search does not move it up in getRecentSearches.
     */
    public void saveSearch(SearchHistory searchHistory) {

        QueryBuilder<SearchHistory> query = dao.queryBuilder();
        query.where(SearchHistoryDao.Properties.SearchTerm.eq(searchHistory.getSearchTerm()));

        List<SearchHistory> result = query.list();
        if (result.size() > 0) {
            return;
        }

        dao.save(searchHistory);
    }
}
