// Stand-in for the Transsion movie-detail API module (not in the tree, not served): the kinds of feed item (value is sent in links as "ops").
package com.transsion.moviedetailapi.bean;

public enum PostItemType {
    SUBJECT(1), BANNER(2), OPERATE(3), AD(4);

    private final int value;

    PostItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
