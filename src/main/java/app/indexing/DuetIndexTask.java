/*
 * Indexes one duet video in Firebase App Indexing as a person-type Indexable, and reports viewing
 * it as a "Viewed topic" Action through the base class's tracking calls. Both paths need non-null
 * data, a non-empty duetVideoid and a non-empty name from buildIndexName. Both use the same deep
 * link built from that id, so the index entry and the action point at the same target.
 */
package app.indexing;

import com.google.firebase.appindexing.builders.Indexables;
import com.google.firebase.appindexing.builders.IndexableBuilder;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.FirebaseAppIndex;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;

import com.google.firebase.appindexing.Action;

public class DuetIndexTask extends IndexTask<AfDuetInfo> {
    public DuetIndexTask(AfDuetInfo afInvestInfo) {
        super(afInvestInfo);
    }

    @Override
    void enqueueCache() {
        // Reached on the background executor through runAsync; any failed check simply writes
        // nothing.
        if (null == data) {
            return;
        }
        if (TextUtils.isEmpty(data.duetVideoid)) {
            return;
        }
        String indexName = buildIndexName();
        if (!TextUtils.isEmpty(indexName)) {
            IndexableBuilder request = Indexables.personBuilder().setName(indexName)
                    .setUrl(buildUrl(data.duetVideoid));
            // The cover is attached only when URLUtil accepts it as a URL, so a missing or
            // malformed cover still yields an entry, just without an image.
            if (URLUtil.isValidUrl(data.duet_cover_url)) {
                request.setImage(data.duet_cover_url);
            }
            Indexable indexable = request.build();
            FirebaseAppIndex.getInstance(BaseApp.getInstance()).update(indexable);
        }
    }

    @Override
    Action buildAction(String tag) {
        // Each null return makes startTracking or stopTracking skip the FirebaseUserActions call.
        if (null == data) {
            return null;
        }
        if (TextUtils.isEmpty(data.duetVideoid)) {
            return null;
        }
        String indexName = buildIndexName();
        if (TextUtils.isEmpty(indexName)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("getTopicAction, tag = ").append(tag);
        sb.append(", indexName = ").append(indexName);
        sb.append(", invest_id = ").append(data.duetVideoid);

        return new Action.Builder("Viewed topic")
                .setName(indexName)
                .setUrl(buildUrl(data.duetVideoid))
                .build();
    }

    private String buildUrl(String activityId) {
        // The id is appended as is, without URL encoding.
        return "sampleapp://app.example/notify?type=appIndexTopic&activityid=" + activityId;

    }

    // Joins title, user name and description with spaces, skipping empty parts
    private String buildIndexName() {
        String title = data.duet_title;

        String userName = "";

        if (null != data.mUserinfo) {
            userName = data.mUserinfo.name;
        }

        String content = data.duet_info;

        // Worked example: title "Night", no user info and info "Duet" give "Night Duet". When all
        // three are empty the result stays null, which both callers treat as nothing to index.
        if (TextUtils.isEmpty(title)) {
            title = null;
        }

        if (TextUtils.isEmpty(userName)) {

        } else {
            if (TextUtils.isEmpty(title)) {
                title = userName;
            } else {
                title = title + " " + userName;
            }
        }

        if (TextUtils.isEmpty(content)) {

        } else {
            if (TextUtils.isEmpty(title)) {
                title = content;
            } else {
                title = title + " " + content;
            }
        }

        return title;
    }
}
