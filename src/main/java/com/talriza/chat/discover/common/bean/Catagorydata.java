package com.talriza.chat.discover.common.bean;

import java.util.List;

/**
 * One page of an explore category (search/v2/catagory-list): the category's tabs ("valid"), its
 * entries ("list") and paging, tagged with the request's category id, type and background flag so
 * the page can match the result to its request.
 */
public class Catagorydata {
    public int catagoryid;
    public String catagorytype;
    public boolean isBackground;
    public List<CatagroyBean> CatagoryList;
    public List<AfCataGroyInfo> CatagoryDataList;
    public boolean hasNext;
    /**
     * The page this result stands for (the requested one, or one less when it came back empty).
     */
    public int _page;
}
