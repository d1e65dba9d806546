/*
 * Orders AfUserInfo entries by follow_time, newest first: a larger follow_time sorts earlier, and
 * equal times compare as 0, so the sort keeps their relative order.
 */
package com.talriza.chat.me.person.photo.share;

import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import java.util.Comparator;

class FollowTimeComparator implements Comparator<AfUserInfo> {
    final PhotoShareHelper owner;

    FollowTimeComparator(PhotoShareHelper owner) {
        this.owner = owner;
    }

    @Override
    public int compare(AfUserInfo lhs, AfUserInfo rhs) {
        if (lhs.follow_time < rhs.follow_time) {
            return 1;
        } else if (lhs.follow_time == rhs.follow_time) {
            return 0;
        }
        return -1;
    }
}
