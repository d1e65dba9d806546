/*
 * Backs a video playlist screen. readIntent copies launch extras into fields. setPlaylist turns
 * video ids into AfVideoInfo objects from CacheManager, tags the starting video and posts the list
 * and its index. onRefresh and onRetry ask for more videos by posting a FeedRequest on the
 * EventBus default bus, and which FeedRequest is built depends on the source read from the intent.
 * loadPending starts true, takes the has_more_videoS extra and is set false once a request is sent
 * or a resource video id is given.
 */
package app.feed4;

import android.content.Intent;
import android.text.TextUtils;

import app.data.model.FeedRequest;

import com.tn.module.push.permanent.bean.PermanentNotification;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.main.tab.ab.bean.HomePopularAb;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.data.CacheManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VideoListPresenter extends BaseFeedViewModel {
    private final String tag = "PlayVideoListActivity";
    private PermanentNotification permanentNotification;
    int playIndex = 0;
    private boolean loadPending = true;
    private String source = "";
    private String resourceVideoId;
    private String userId = "";
    private String activityId = "";
    private int idType = -1;
    private boolean fromMe;
    private boolean fromMusic;
    private boolean fromDuet;
    private String fromActivity;
    private String stickyCommentId;
    private boolean  showComment=false;
    private String categoryType="";

    @Override
    public void onPopularLoaded(HomePopularAb popularAb) {

    }

    /**
     * Follow-list and person sources send the user id with false. The category source sends the
     * category type, and every other source sends user id, activity id and id type.
     */
    @Override
    public void onRefresh() {
        // source must be non-null here, because readIntent falls back to an empty string when
        // the intent extra is missing.
        if (source.equals("FollowListVideo") ||
                source.equals("PersonVideo")) {
            EventBus.getDefault().post(new FeedRequest(source, userId, false));
            loadPending = false;
        } else if (source.equals("catagroy_video_source")){
            EventBus.getDefault().post(new FeedRequest(source, categoryType));
            loadPending = false;
        }else {
            EventBus.getDefault().post(new FeedRequest(source, userId, activityId, idType));
            loadPending = false;
        }
    }

    public PermanentNotification getPermanentNotification() {
        return permanentNotification;
    }

    /**
     * Unlike onRefresh, the source and user id are always sent here, with true.
     */
    @Override
    public void onRetry() {
        EventBus.getDefault().post(new FeedRequest(source, userId, true));
        loadPending = false;
    }

    /**
     * Keeps the order of the ids, including duplicates. Cached videos have their exposure tag
     * reset, and ids missing from the cache become bare AfVideoInfo objects with only vid set. A
     * null list gives null.
     */
    public List<AfVideoInfo> toVideoInfos(List<String> videoIds) {
        if (videoIds == null) {
            return null;
        }
        List<AfVideoInfo> results = new ArrayList<>();

        for (String vid : videoIds) {

            AfVideoInfo video = CacheManager.getInstance().getVideo(vid);

            if (video != null) {
                video.exposure_tag = "";
                results.add(video);
            } else {
                AfVideoInfo tv = new AfVideoInfo();
                tv.vid = vid;
                results.add(tv);
            }
        }
        return results;
    }

    /**
     * When a resource video id is present, the list extras are skipped and source stays as it was.
     * An exception while reading, such as permanent_data holding another type, is logged and
     * leaves the fields read so far in place.
     */
    public void readIntent(Intent intent) {
        try {
            resourceVideoId = intent.getStringExtra("resourecebvideoid");
            stickyCommentId= intent.getStringExtra("sticky_comment_id");
            showComment=intent.getBooleanExtra("show_comment",false);
            permanentNotification = (PermanentNotification) intent.getSerializableExtra("permanent_data");
            if (!TextUtils.isEmpty(resourceVideoId)) {
                loadPending = false;
            } else {
                loadPending = intent.getBooleanExtra("has_more_videoS", false);
                source = intent.getStringExtra("source_for_videos");
                if (source == null) source = "";
                userId = intent.getStringExtra("user_id_for_videos");
                activityId = intent.getStringExtra("activity_id_for_videos");
                idType = intent.getIntExtra("id_for_videos_type", -1);
                fromMe = intent.getBooleanExtra("resourecefromme", false);
                fromActivity = intent.getStringExtra("resourecefromactivity");
                fromMusic = intent.getBooleanExtra("resourecefrommusic", false);
                fromDuet = intent.getBooleanExtra("resourecefromduet", false);
                categoryType = intent.getStringExtra("catagroy_type_for_videos");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.errorWithTag(tag, "initData with error: " + e.getMessage());
        }
    }




    /**
     * The start video is written to the cache first so toVideoInfos returns it. toVideoInfos
     * clears every exposure tag before markVideoExposed sets one, so only the start entry ends up
     * tagged. selectedIndex receives -1 when the start video is absent.
     */
    public void setPlaylist(List<String> videoIds, AfVideoInfo startVideo,String exposureTag) {
        if (startVideo != null) {
            CacheManager.getInstance().updateVideo(startVideo);
        }
        List<AfVideoInfo> results = toVideoInfos(videoIds);
        int position = markVideoExposed(startVideo, results, exposureTag);
        postResult(results, videos);
        postResult(position, selectedIndex);
    }

    public String getResourceVideoId() {
        return resourceVideoId;
    }

    public String getSourceForVideos() {
        return source;
    }
    public void setHasMore(boolean hasMore){
        postResult(hasMore, this.hasMore);
    }
}
