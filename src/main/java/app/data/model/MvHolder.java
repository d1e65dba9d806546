/*
 * Public mutable wrapper for a single MvDetailInfo reference, passed in at construction.
 */
package app.data.model;

import com.talriza.chat.data.bean.MvDetailInfo;

public class MvHolder {
    public MvDetailInfo mvDetail;
    public MvHolder(MvDetailInfo mvDetail) {
        this.mvDetail = mvDetail;
    }
}
