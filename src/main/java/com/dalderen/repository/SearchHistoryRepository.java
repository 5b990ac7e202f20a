package com.dalderen.repository;

import android.app.Application;

import com.dalderen.helpers.DatabaseHelper;
import com.dalderen.models.daos.SearchHistoryDao;
import com.dalderen.chat.model.SearchHistory;

import h.b.a.e.k;

import java.util.List;

public class SearchHistoryRepository {

    private SearchHistoryDao dao;
    private Application application;

    public SearchHistoryRepository(Application application) {

        this.application = application;
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabase(application);
        this.dao = databaseHelper.getSearchHistoryDao();

    }

    /**
     * Returns up to limit searches, ordered by createdAt.
     */
    public List<SearchHistory> getRecentSearches(int limit) {

        k<SearchHistory> query = dao.h();
        query.b(SearchHistoryDao.Properties.CreatedAt);
        query.a(limit);

        return query.d();

    }

    /**
     * Skips the save when any row already has the same term. The match is exact, so terms
     * differing only in case are stored separately.
     */
    public void saveSearch(SearchHistory searchHistory) {

        k<SearchHistory> query = dao.h();
        query.a(SearchHistoryDao.Properties.SearchTerm.a(searchHistory.getSearchTerm()));

        List<SearchHistory> result = query.d();
        if (result.size() > 0) {
            return;
        }

        dao.j(searchHistory);
    }
}
