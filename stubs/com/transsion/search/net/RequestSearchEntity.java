// Stand-in for the Transsion search module's request beans (not in the tree, not served): a keyword search request for one page.
package com.transsion.search.net;

public class RequestSearchEntity {
    private int page;
    private String keyword;

    public RequestSearchEntity(int page, String keyword) {
        this.page = page;
        this.keyword = keyword;
    }

    public int getPage() {
        return page;
    }

    public String getKeyword() {
        return keyword;
    }
}
