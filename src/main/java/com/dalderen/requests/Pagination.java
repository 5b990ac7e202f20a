package com.dalderen.requests;

/**
 * Page request for comment lists: the page size first, then the page to read.
 */
public class Pagination {

    private long size;
    private long page;

    /**
     * Size comes first, then page. Both are long, so swapped arguments still compile.
     */
    public Pagination(long size, long page) {
        this.size = size;
        this.page = page;
    }

    public long getPage() {
        return page;
    }

    public long getSize() {
        return size;
    }
}
