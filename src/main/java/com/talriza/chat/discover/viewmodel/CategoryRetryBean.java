package com.talriza.chat.discover.viewmodel;

import java.io.Serializable;

/**
 * What a failed category (or music list) request needs to be sent again: the category id, its
 * title value and the page; carried as the payload of a LoopRetryBean.
 */
public class CategoryRetryBean implements Serializable {
    private final int id;
    private final String title;
    private final int page;

    public CategoryRetryBean(int id, String title, int page) {
        this.id = id;
        this.title = title;
        this.page = page;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPage() {
        return page;
    }
}
