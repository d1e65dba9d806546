/*
 * Serializable, @Keep holder for a paged explore-category reply: a has-next flag plus a data
 * object wrapping the category list.
 */
package com.talriza.chat.ad;

import androidx.annotation.Keep;

import com.talriza.chat.discover.common.bean.AfCataGroyInfo;

import java.io.Serializable;
import java.util.List;

@Keep
public class ExploreCategoryEntity implements Serializable {

    public boolean has_next;
    public ExploreCategoryData data;
    public class ExploreCategoryData implements Serializable{
        public List<AfCataGroyInfo> list;
    }
}
