/*
 * Indexes one collected music item in Firebase App Indexing as a music recording, and reports
 * viewing it as a "Viewed music" Action through the base class. Both paths require non-null data,
 * a non-empty music_id and a non-empty name from buildIndexName. Both point at the same deep link
 * built from music_id.
 */
package app.indexing;

import com.google.firebase.appindexing.builders.Indexables;
import com.google.firebase.appindexing.builders.IndexableBuilder;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.FirebaseAppIndex;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;

import com.google.firebase.appindexing.Action;

public class MusicIndexTask extends IndexTask<AfMusicColletInfo> {

    public MusicIndexTask(AfMusicColletInfo musicColletInfo) {
        super(musicColletInfo);
    }

    @Override
    void enqueueCache() {
        if (null == data) {
            return;
        }
        if (TextUtils.isEmpty(data.music_id)) {
            return;
        }
        String indexName = buildIndexName();
        if (!TextUtils.isEmpty(indexName)) {
            IndexableBuilder request = Indexables.musicRecordingBuilder().setName(indexName)
                    .setUrl(buildUrl(data.music_id));
            // picture_url becomes the image only when URLUtil accepts it; the entry is written
            // either way.
            if (URLUtil.isValidUrl(data.picture_url)) {
                request.setImage(data.picture_url);
            }
            Indexable indexable = request.build();
            FirebaseAppIndex.getInstance(BaseApp.getInstance()).update(indexable);
        }
    }

    @Override
    Action buildAction(String tag) {
        // Returning null makes the base class skip the start or end call.
        if (null == data) {
            return null;
        }
        if (TextUtils.isEmpty(data.music_id)) {
            return null;
        }
        String indexName = buildIndexName();
        if (TextUtils.isEmpty(indexName)) {
            return null;
        }
        return new Action.Builder("Viewed music")
                .setName(indexName)
                .setUrl(buildUrl(data.music_id))
                .build();
    }

    private String buildUrl(String muiscid) {
        // The id is appended without URL encoding, under the parameter name muiscid.
        return "sampleapp://app.example/notify?type=web_music&muiscid=" + muiscid;

    }

    // Joins title and user name with a space, skipping empty parts
    private String buildIndexName() {
        String title = data.title;

        String userName = "";
        if (null != data.userInfo) {
            userName = data.userInfo.name;
        }

        // Example: title "Song" and user "Ana" give "Song Ana", and an empty title with user "Ana"
        // gives "Ana". When both are empty the result is null, which callers treat as nothing to
        // index.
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

        return title;
    }
}
