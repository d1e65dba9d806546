// Stand-in for the Transsion search module's request beans (not in the tree, not served): a page request for groups.
package com.transsion.search.net;

public class RequestGroupEntity {
    private int page;

    public RequestGroupEntity(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
