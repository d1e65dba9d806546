/*
 * Indexes one video in Firebase App Indexing as a digital document, and reports viewing it as a
 * "Viewed videos" Action through the base class. The name combines the uploader, the video title,
 * the music title and the topic title. When the ad-stream info is present with non-empty values,
 * it takes precedence over tips and the user info for the title and the name. Both paths need
 * non-null data, a non-empty vid and a non-empty name, and they share one deep link built from
 * vid.
 */
package app.indexing;

import com.google.firebase.appindexing.builders.Indexables;
import com.google.firebase.appindexing.builders.IndexableBuilder;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.FirebaseAppIndex;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import com.google.firebase.appindexing.Action;

public class VideoIndexTask extends IndexTask<AfVideoInfo> {

    public VideoIndexTask(AfVideoInfo afVideoInfo) {
        super(afVideoInfo);
    }

    /**
     * Prefers the ad-stream title when it is non-empty, and otherwise falls back to tips, which
     * may itself be null or empty.
     */
    private String getVideoTitle(AfVideoInfo afVideoInfo) {
        if (null == afVideoInfo) {
            return "";
        }
        if (null != afVideoInfo.adStreamInfo
                && !TextUtils.isEmpty(afVideoInfo.adStreamInfo.getTitle())) {
            return afVideoInfo.adStreamInfo.getTitle();
        }
        return afVideoInfo.tips;
    }

    /**
     * Prefers a non-empty ad-stream name, then the user info name, and otherwise an empty string.
     */
    private String getUserName(AfVideoInfo afVideoInfo) {
        if (null == afVideoInfo) {
            return "";
        }
        if (null != afVideoInfo.adStreamInfo) {
            String name = afVideoInfo.adStreamInfo.getName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return afVideoInfo.mUserinfo == null ? "" : afVideoInfo.mUserinfo.name;
    }

    @Override
    void enqueueCache() {
        if (null == data) {
            return;
        }
        if (TextUtils.isEmpty(data.vid)) {
            return;
        }
        String indexName = buildIndexName();
        if (!TextUtils.isEmpty(indexName)) {
            IndexableBuilder request = Indexables.digitalDocumentBuilder().setName(indexName)
                    .setUrl(buildUrl(data.vid));
            // img_url is set as the image only when URLUtil accepts it.
            if (URLUtil.isValidUrl(data.img_url)) {
                request.setImage(data.img_url);
            }
            Indexable indexable = request.build();
            FirebaseAppIndex.getInstance(BaseApp.getInstance()).update(indexable);
        }
    }

    @Override
    Action buildAction(String tag) {
        // A null return makes startTracking and stopTracking skip the Firebase call.
        if (null == data) {
            return null;
        }
        if (TextUtils.isEmpty(data.vid)) {
            return null;
        }
        String indexName = buildIndexName();
        if (TextUtils.isEmpty(indexName)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("getVideoAction, tag = ").append(tag);
        sb.append(", indexName = ").append(indexName);
        sb.append(", vid = ").append(data.vid);

        return new Action.Builder("Viewed videos")
                .setName(indexName)
                .setUrl(buildUrl(data.vid))
                .build();
    }

    private String buildUrl(String vid) {
        // The vid is appended without URL encoding.
        return "sampleapp://app.example/notify?type=appIndexVideo&videoId=" + vid;

    }

    // Joins user name, video title, music title and topic title with spaces, skipping empty parts
    private String buildIndexName() {
        // Dereferences data directly, so it relies on callers having rejected null data first.
        String title = getVideoTitle(data);

        // The user name is only taken when the video carries user info
        String userName = data.mUserinfo == null ? "" : getUserName(data);

        String music_title = "";
        // A music detail with a null title leaves music_title null, which the emptiness check
        // below skips.
        if (null != data.music_detail) {
            music_title = data.music_detail.title;
        }

        String invest_title = "";
        if (!TextUtils.isEmpty(data.invest_title)) {
            invest_title = data.invest_title;
        }

        // Example: user "Ana", tips "Dance", no music and topic "Summer" give "Ana Dance Summer".
        // When every part is empty the result is null, and callers skip indexing.
        if (TextUtils.isEmpty(userName)) {
            userName = null;
        }

        if (TextUtils.isEmpty(title)) {

        } else {
            if (TextUtils.isEmpty(userName)) {
                userName = title;
            } else {
                userName = userName + " " + title;
            }
        }

        if (TextUtils.isEmpty(music_title)) {

        } else {
            if (TextUtils.isEmpty(userName)) {
                userName = music_title;
            } else {
                userName = userName + " " + music_title;
            }
        }

        if (TextUtils.isEmpty(invest_title)) {

        } else {
            if (TextUtils.isEmpty(userName)) {
                userName = invest_title;
            } else {
                userName = userName + " " + invest_title;
            }
        }

        return userName;
    }
}
