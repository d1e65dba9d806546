/*
 * Wraps one Catagorydata category reference so it can be passed as a single object.
 */
package app.data.model;

import com.talriza.chat.discover.common.bean.Catagorydata;

public class CategoryHolder {
    public Catagorydata category;

    public CategoryHolder(Catagorydata category) {
        this.category = category;
    }
}
