/*
 * Indexes one user profile in Firebase App Indexing as a person-type Indexable, and reports
 * viewing it as a "Viewed user" Action through the base class. Both paths need non-null data, a
 * non-empty getUserId() and a non-empty name from buildIndexName. Both link to the same deep link
 * carrying that user id.
 */
package app.indexing;

import com.google.firebase.appindexing.builders.Indexables;
import com.google.firebase.appindexing.builders.IndexableBuilder;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.FirebaseAppIndex;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import com.google.firebase.appindexing.Action;

public class UserIndexTask extends IndexTask<AfUserInfo> {

    public UserIndexTask(AfUserInfo afUserInfo) {
        super(afUserInfo);
    }

    @Override
    void enqueueCache() {
        if (null == data) {
            return;
        }
        if (TextUtils.isEmpty(data.getUserId())) {
            return;
        }
        String indexName = buildIndexName();
        if (!TextUtils.isEmpty(indexName)) {
            IndexableBuilder request = Indexables.personBuilder().setName(indexName)
                    .setUrl(buildUrl(data.getUserId()));
            // The avatar is attached only when URLUtil accepts it as a URL.
            if (URLUtil.isValidUrl(data.getAvatarUrl())) {
                request.setImage(data.getAvatarUrl());
            }
            Indexable indexable = request.build();
            FirebaseAppIndex.getInstance(BaseApp.getInstance()).update(indexable);
        }
    }

    @Override
    Action buildAction(String tag) {
        if (null == data) {
            return null;
        }
        if (TextUtils.isEmpty(data.getUserId())) {
            return null;
        }
        String indexName = buildIndexName();
        if (TextUtils.isEmpty(indexName)) {
            return null;
        }
        return new Action.Builder("Viewed user")
                .setName(indexName)
                .setUrl(buildUrl(data.getUserId()))
                .build();
    }

    // Joins name, id and bio with spaces, skipping empty parts
    private String buildIndexName() {
        // Repeats the callers' checks, so this method returns null on its own for missing data or
        // an empty user id.
        if (null == data) {
            return null;
        }
        if (TextUtils.isEmpty(data.getUserId())) {
            return null;
        }

        String name = data.getName();
        // getId() is read here for the name, whereas the deep link and the checks use getUserId().
        String id = data.getId();
        String bio = data.getUser_bio();


        // Example: name "Ana", empty id and bio "Hi" give "Ana Hi". When all three are empty the
        // result is null, and nothing is indexed or tracked.
        if (TextUtils.isEmpty(name)) {
            name = null;
        }

        if (TextUtils.isEmpty(id)) {

        } else {
            if (TextUtils.isEmpty(name)) {
                name = id;
            } else {
                name = name + " " + id;
            }
        }

        if (TextUtils.isEmpty(bio)) {

        } else {
            if (TextUtils.isEmpty(name)) {
                name = bio;
            } else {
                name = name + " " + bio;
            }
        }

        return name;
    }

    private String buildUrl(String userId) {
        // The user id is appended without URL encoding.
        String sb = "sampleapp://app.example/notify?type=appIndexUser" +
                "&appIndexUserId=" + userId;
        return sb;
    }
}
