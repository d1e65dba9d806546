/*
 * Chooses the video quality and stream URL for playback and records which quality is in play. The
 * quality the user chose, where definition type -1 means automatic, is held in currentQualityData
 * and saved to preferences. The quality actually playing is held in playStateData with a state
 * code, and withQuality publishes its pick to selectedQualityData. In automatic mode, a network
 * speed estimate is matched against the configured quality list, with buffers that keep the pick
 * steady near tier edges, and partly cached streams can be preferred over the requested one. A
 * listener registered in the constructor triggers a state sync when the activity lifecycle reports
 * one.
 */
package quality2;

import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.expose.quality.QualityChangeResult;
import app.preload.VideoCacheFiles;
import app.preload.VideoCacheManager;
import app.quality.QualityPicker;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.tn.module.video.quality.ManualModeSwitchHint;
import com.talriza.chat.recommend.quality.service.bean.VideoQualityConfig;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.VideoUrlList;
import com.talriza.chat.utils.AppPreferences;

import json.JsonUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@Deprecated
public class VideoQualityManager implements QualityPicker {

    /**
     * Quality the user chose; definition type -1 marks automatic mode, in which many methods below
     * switch by speed and cache instead of keeping the choice.
     */
    private final MutableLiveData<Quality> currentQualityData;
    /**
     * Quality picked by withQuality for the current video; it can be set to null when
     * findQualityByType finds no matching entry.
     */
    private final MutableLiveData<Quality> selectedQualityData = new MutableLiveData<>();

    @Override
    public LiveData<Quality> getPreferredQualityLiveData() {
        return selectedQualityData;
    }

    /**
     * Quality in play paired with a state code; postState updates it, and several methods read its
     * previous value before that update.
     */
    private final MutableLiveData<QualityChangeResult> playStateData;

    /**
     * Null means automatic switching is off and getQualityList is empty; volatile so a value
     * written on one thread is seen by readers on others.
     */
    private volatile VideoQualityConfig config;
    /**
     * Incremented by getQualityScore and zeroed by reset; getFallbackQuality in manual mode
     * returns null while it is below the hint's spacing, so the high start lets that gate pass
     * until the first reset.
     */
    private int switchCount = 9999;
    private String pageTag = "yy";

    /**
     * getCurrentQuality runs here before currentQualityData is assigned, so its null check makes
     * it fall back to the saved preference or to automatic; both LiveData objects start from that
     * same quality, the playback one with code 4096.
     */
    public VideoQualityManager() {
        Quality quality = getCurrentQuality();
        currentQualityData = new MutableLiveData<>(quality);
        playStateData = new MutableLiveData<>(new QualityChangeResult(4096, quality));
        VshowApplication.getInstance().getActivityLifecycle()
                .addListener(this::onConfigUpdated);
    }

    @Override
    public void setUrl(String url) {
    }

    /**
     * Size of the local cache file for the URL, or 0 when the URL is empty or nothing is stored
     * yet.
     */
    private long getFileLength(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        File cacheFile = VideoCacheFiles.getCacheFileForUrl(url);
        return cacheFile.exists() ? cacheFile.length() : 0;
    }

    /**
     * Returns the play-state quality unless automatic switching is on and the user is in automatic
     * mode; then a speed-based pick replaces it only when that pick is a real tier different from
     * what is playing. Returns null before any play state exists.
     */
    private Quality selectQuality(String tag) {
        QualityChangeResult playState = playStateData.getValue();
        if (playState == null) {
            return null;
        }
        if (!isAutoSwitch()) {
            return playState.getQuality();
        }
        long speed = getNetSpeed();
        if (this.getCurrentQuality().getDefinitionType() != -1) {
            return playState.getQuality();
        }
        // config was non-null at the isAutoSwitch check above.
        Quality quality = chooseQuality(speed, config.getUpBuf(), config.getDownBuf());
        Quality currentQuality = playState.getQuality();
        if (currentQuality == null) {
            return quality;
        }
        int definition = currentQuality.getDefinitionType();

        int qualityType = quality.getDefinitionType();
        // An automatic pick (-1, from zero speed or an empty list) or the same definition keeps
        // the current play-state quality, avoiding a needless switch.
        if (qualityType != -1 && qualityType != definition) {
            return quality;
        }
        return playState.getQuality();
    }


    /**
     * Binary search over a list taken to be ordered by decreasing minimum speed: returns the first
     * index from 1 whose minimum speed is at or below netSpeed, clamped to the last index. Example
     * with minimum speeds [x, 2000, 1000, 500] and speed 1200: middle 2 (1000) sets hi to 1,
     * middle 1 (2000) sets lo to 2, the loop ends and 2 is returned; speed 100 runs lo past the
     * end and returns 3.
     */
    private int findQualityIndex(long netSpeed) {
        List<Quality> list = this.getQualityList();
        // Searching from 1 means index 0 is never returned for lists of two or more entries; a
        // one-entry list returns 0 through the final clamp, and an empty list would give -1, so
        // callers check isEmpty first.
        int lo = 1;
        int hi = list.size() - 1;
        int sz = hi;

        while (lo <= hi) {
            int middle = lo + hi >>> 1;
            long middleValue = list.get(middle).getMinNetSpeed();
            if (middleValue > netSpeed) {
                lo = middle + 1;
                continue;
            }
            if (middleValue >= netSpeed) {
                return middle;
            }
            hi = middle - 1;
        }
        if (lo <= sz) {
            return lo;
        }
        return sz;

    }

    /**
     * Nominal bitrate per definition type, used only to estimate savings; -1 (automatic) counts as
     * 800 and unknown types as 4000.
     */
    private int getBitrateForType(int definitionType) {
        switch (definitionType) {
            case -1:
            case 4:
                return 800;
            case 2:
                return 300;
            case 3:
                return 600;
            case 5:
                return 1200;
            case 6:
                return 2000;
            default:
                return 4000;
        }

    }

    /**
     * Percent of bitrate saved going from ori to now, floored by integer division and 0 when the
     * new bitrate is higher. Example: type 6 (2000) to type 3 (600) gives 1400 * 100 / 2000 = 70.
     */
    private int calcSavePercent(int ori, int now) {
        int oriBitrate = getBitrateForType(ori);
        int nowBitrate = getBitrateForType(now);
        if (nowBitrate > oriBitrate) {
            return 0;
        }
        return (oriBitrate - nowBitrate) * 100 / oriBitrate;

    }

    /**
     * Picks the URL for the requested type from keys kept in ascending order: an exact key, else
     * the nearest lower key, else the lowest key when every key is higher. Returns null for a null
     * or empty array.
     */
    private VideoUrlList findVideoUrl(int type, SparseArray<String> videoUrlArray) {
        if (videoUrlArray == null) {
            return null;
        }
        int size = videoUrlArray.size();
        if (size <= 0) {
            return null;
        }
        VideoUrlList list = new VideoUrlList();
        int videoIndex = videoUrlArray.indexOfKey(type);
        if (videoIndex < 0) {
            // XOR with all ones is bitwise NOT, turning indexOfKey's negative result into the
            // insertion point. Keys {2,3,5}: type 4 gives point 2, whose key 5 is higher, so index
            // 1 (key 3) is used; type 1 gives point 0 and key 2; type 6 gives point 3, past the
            // end, so key 5.
            videoIndex = (videoIndex ^ 0xFFFFFFFF);
            if (videoIndex < size) {
                if (videoIndex != 0) {
                    int videoTypeTemp = videoUrlArray.keyAt(videoIndex);
                    if (videoTypeTemp >= type) {
                        videoIndex--;
                    }
                }
            } else {
                videoIndex = size - 1;
            }
        }
        list.setUrl(videoUrlArray.valueAt(videoIndex));
        list.setType(videoUrlArray.keyAt(videoIndex));
        return list;
    }

    /**
     * Counts a URL as cached when its known total length is positive and either at least 600 KiB
     * or more than 5 percent is on disk. Example: 400 KiB of a 10 MiB file is 3 percent, so false.
     */
    private boolean isCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        long total = VideoCacheManager.getInstance().getStoredLengthForUrl(url);
        long length = getFileLength(url);
        if (total > 0) {
            if (length >= 600 * 1024) {
                return true;
            }
            int percent = (int) (length * 100 / total);
            return percent > 5;
        }
        return false;
    }

    public Quality findQualityByType(int type) {
        if (config != null) {
            List<Quality> qualities = config.getQualityList();
            if (qualities != null) {
                for (Quality q : qualities) {
                    if (q.getDefinitionType() == type) {
                        return q;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Logs the switch only in automatic mode. Callers run this before postState, so the play-state
     * value read here is still the previous quality and extra_1 names what was playing before.
     */
    private void reportQualitySwitch(Quality newQuality) {
        if (newQuality == null) {
            return;
        }
        if (getCurrentQuality().getDefinitionType() != -1) {
            return;
        }

        Event1Min event1MinEvent = StatisticsManager.getInstance().createEventForType(100189);
        event1MinEvent.buffer_time = newQuality.getLogBufferTime();
        event1MinEvent.video_id = newQuality.getLogVideoId();
        QualityChangeResult prevPlayerState = playStateData == null ? null : playStateData.getValue();

        Quality lastQuality = prevPlayerState == null ? null : prevPlayerState.getQuality();
        event1MinEvent.extra_1 = lastQuality == null ? "" : lastQuality.getTitleForLog();

        event1MinEvent.extra_2 = newQuality.getTitleForLog();
        StatisticsManager.getInstance().sendOrQueue(event1MinEvent, false);
    }

    /**
     * Stamps the incoming quality with the bitrate saving relative to the previous play-state
     * definition, then publishes it; the saving is skipped when either side has no quality. The
     * Quality object passed in is changed in place.
     */
    private void postState(QualityChangeResult info) {
        QualityChangeResult prevPlayerState = playStateData.getValue();
        if (prevPlayerState != null) {
            Quality quality = prevPlayerState.getQuality();
            if (quality != null) {
                int prevDefinitionType = quality.getDefinitionType();
                if (info != null) {
                    Quality newQuality = info.getQuality();
                    if (newQuality != null) {
                        int newDefinitionType = newQuality.getDefinitionType();
                        int savePercent = calcSavePercent(prevDefinitionType, newDefinitionType);
                        newQuality.setSavePercent(savePercent);
                    }
                }
            }
        }
        setLiveValue(info, playStateData);
    }

    /**
     * Returns the percentage of the video that is cached, or 0 if the stored total length is unknown.
     */
    private int getCachePercent(String url) {
        long total = VideoCacheManager.getInstance().getStoredLengthForUrl(url);
        return total != 0 ? (int) (getFileLength(url) * 100 / total) : 0;
    }

    /**
     * Speed-matched tier with no hysteresis; zero or negative speed or an empty list gives a fresh
     * automatic quality.
     */
    public Quality getQualityBySpeed(long speed) {
        List<Quality> list = getQualityList();
        if (speed <= 0 || list.isEmpty()) {
            return Quality.newAutoQuality();

        }
        int index = findQualityIndex(speed);
        return list.get(index);
    }

    /**
     * Speed-matched tier with hysteresis: when the last played quality is a real tier and a buffer
     * percent is set, a move of exactly one tier must clear a margin before it happens, otherwise
     * the old quality is kept. Moves of two or more tiers are taken at once.
     */
    public Quality chooseQuality(long speed, double upBuf, double downBuf) {
        List<Quality> list = getQualityList();


        if (speed <= 0 || list.isEmpty()) {
            return Quality.newAutoQuality();
        }
        int index = findQualityIndex(speed);
        QualityChangeResult lastQuality = playStateData.getValue();


        Quality choosen = list.get(index);
        if (lastQuality != null) {
            Quality cachedQuality = lastQuality.getQuality();
            if (cachedQuality != null && cachedQuality.getDefinitionType() != -1) {
                if (upBuf > 0 || downBuf > 0) {

                    int oldIndex = findQualityIndex(cachedQuality.getMinNetSpeed());
                    long buffer;
                    // Buffers are percents; upBuf applies when moving to a higher minimum speed,
                    // downBuf otherwise.
                    double rate = choosen.getMinNetSpeed() > cachedQuality.getMinNetSpeed() ? upBuf / 100 : downBuf / 100;
                    // Step up one tier. Example with speeds [x, 2000, 1000, 500], cached 1000,
                    // speed 2100 and upBuf 20: index is 1, so the buffer is (2000 - 1000) * 0.2 =
                    // 200, and 2000 + 200 > 2100 keeps 1000.
                    if (oldIndex - index == 1) {
                        if (index != 1) {
                            buffer = (long) ((list.get(index - 1).getMinNetSpeed() - choosen.getMinNetSpeed()) * rate);
                        } else {
                            buffer = (long) ((choosen.getMinNetSpeed() - cachedQuality.getMinNetSpeed()) * rate);
                        }
                        if (choosen.getMinNetSpeed() + buffer > speed) {
                            return cachedQuality;
                        }
                    } else if (oldIndex - index == -1) {
                        buffer = (long) ((cachedQuality.getMinNetSpeed() - choosen.getMinNetSpeed()) * rate);
                        if (cachedQuality.getMinNetSpeed() - buffer < speed) {
                            return cachedQuality;
                        }
                    }


                }
            }
        }
        return choosen;
    }

    /**
     * Starts from the info's own URL and default type, which are returned for non-http URLs or
     * when no per-type array exists.
     */
    public VideoUrlList buildVideoUrl(AfVideoInfo info, int type) {
        int quality = type;
        String url = info.getUrl();
        VideoUrlList urlList = new VideoUrlList();
        urlList.setType(info.getDefaultType());
        urlList.setUrl(url);

        // A null URL passes this check and still goes through the per-type lookup.
        if (url != null && !url.startsWith("http")) {
            return urlList;
        }
        VideoUrlList videoUrlList = null;

        // Automatic (-1) maps to the video's default type before the lookup.
        if (quality == -1) {
            quality = info.getDefaultType();
        }
        SparseArray<String> videoUrlSparseArray = info.getVideoUrlSparseArray();
        videoUrlList = findVideoUrl(quality, videoUrlSparseArray);
        if (videoUrlList != null) {
            return videoUrlList;
        }
        return urlList;
    }

    /**
     * LiveData setValue works only on the main thread, so other threads use postValue, which
     * delivers later and keeps only the latest of several posts made before it runs.
     */
    protected <T> void setLiveValue(T target, MutableLiveData<T> liveData) {
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();
        Thread currentThread = Thread.currentThread();
        if (mainThread == currentThread) {
            liveData.setValue(target);
        } else {
            liveData.postValue(target);
        }
    }


    @Override
    public boolean isAutoSwitch() {
        return config != null && config.isEnableStatus();
    }

    @Override
    public int getQualityScore(AfVideoInfo info) {
        // Each call counts one more; the count is what getFallbackQuality compares with the hint's
        // spacing.
        return ++switchCount;
    }

    public long getNetSpeed() {
        return StatisticsManager.getInstance().getSpeedEstimate(3);
    }

    @Override
    public long getBufferTime() {
        // -1 without config or hint; otherwise the automatic or manual initial time, depending on
        // the current mode.
        return config != null && config.getManualModeSwitchHint() != null ?
                (getCurrentQuality().getDefinitionType() == -1 ? config.getManualModeSwitchHint()
                        .getAutoModeInitialTime() : config.getManualModeSwitchHint().getManualModeInitialTime()) :
                -1;
    }


    @Override
    public Quality getCurrentQuality() {
        // The null check covers the constructor call made before this field is assigned.
        Quality cached = currentQualityData == null ? null : currentQualityData.getValue();
        if (cached != null) {
            return cached;
        }
        // Falls back to the JSON that canUpgradeTo saves, then to a new automatic quality.
        String cachejson = AppPreferences.getInstance().getRecommendQuality();
        if (!TextUtils.isEmpty(cachejson)) {
            cached = JsonUtils.fromJson(cachejson, Quality.class);
            if (cached != null) {
                return cached;
            }
        }
        return Quality.newAutoQuality();
    }

    @Override
    public List<Quality> getQualityList() {
        // Never null, so callers can test isEmpty.
        if (config == null || config.getQualityList() == null) {
            return Collections.emptyList();
        }
        return config.getQualityList();
    }

    @Override
    public Quality getDefaultQuality() {
        return selectQuality("预加载");
    }

    @Override
    public Quality getSelectedQuality() {
        return selectQuality("播前");
    }

    /**
     * Non-http URLs are returned untouched. With automatic switching on and a concrete type, the
     * type's URL is used; for non-initial calls in automatic mode, an uncached pick is swapped for
     * the first other URL that is cached, scanning from the highest key down.
     */
    @Override
    public String pickUrl(SparseArray<String> urlList, String url, int type, boolean initial) {
        if (url != null) {
            if (!url.startsWith("http")) {
                return url;
            }
        }
        if (isAutoSwitch() && type != -1) {
            String selected;
            VideoUrlList list = findVideoUrl(type, urlList);
            if (list != null) {
                selected = list.getUrl();
            } else {
                selected = url;
            }
            if (selected != null && !initial && getCurrentQuality().getDefinitionType() == -1
                    && !isCached(selected) && urlList != null) {
                int size = urlList.size();
                if (size > 0) {
                    for (int i = size - 1; i >= 0; --i) {
                        String u = urlList.valueAt(i);
                        if (!TextUtils.equals(u, selected) && isCached(u)) {
                            selected = u;
                            break;
                        }
                    }
                }
            }
            url = selected != null ? selected : url;
        }
        return url;
    }

    /**
     * Suggests a quality to move to, or null. The speed estimate is read first, even when config
     * turns out to be null. In automatic mode it steps down to the speed tier, or one tier below
     * when they match; in manual mode it is rate-limited by the hint's spacing, days and times,
     * and asks for a drop of at least two tiers.
     */
    @Override
    public Quality getFallbackQuality() {
        long netSpeed = getNetSpeed();
        if (config == null) {
            return null;
        }

        Quality selected = currentQualityData.getValue();
        if (selected == null) {
            return null;
        }
        QualityChangeResult state = playStateData.getValue();
        Quality playState = state != null ? state.getQuality() : null;
        if (playState == null) {
            return null;
        }
        Quality netQuality = getQualityBySpeed(netSpeed);
        ManualModeSwitchHint hint = config.getManualModeSwitchHint();
        List<Quality> qualityList = getQualityList();
        int currentIndex = qualityList.indexOf(playState);
        int netIndex = qualityList.indexOf(netQuality);


        // A larger index is a lower tier in the order findQualityIndex searches.
        if (selected.getDefinitionType() == -1) {
            if (netQuality.getDefinitionType() == -1) {
                return null;
            } else if (currentIndex == netIndex) {
                if (currentIndex >= qualityList.size() - 1) {
                    return null;
                }
                return qualityList.get(currentIndex + 1);
            } else if (netIndex > currentIndex) {
                return netQuality;
            } else {
                return null;
            }
        }

        // The field switchCount, counted by getQualityScore, must reach the hint's spacing before
        // any manual suggestion.
        if (hint == null || switchCount < hint.getSpaces()) {
            return null;
        } else {
            // This local shadows the field and holds the saved value packed as a day key shifted
            // left 4 bits with the switch count in the low 4 bits; 0 means nothing is saved.
            int switchCount = AppPreferences.getInstance().getRecommendSwitchQualityCount();
            int dayCount = 0;
            int switchTimes = 0;
            Calendar calendar = Calendar.getInstance();
            // The day key is year * 1000 + day of year, so differences within one year count days.
            int today = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            if (switchCount != 0) {
                // day << 4 | count
                switchTimes = switchCount & 0xF;
                dayCount = switchCount >> 4;
                // Inside the window of hint.getDays() days, the saved count is capped at
                // hint.getTimes(); outside it, a new window starts today at zero.
                if (today - dayCount < hint.getDays()) {
                    if (switchTimes >= hint.getTimes()) {
                        return null;
                    }
                } else {
                    dayCount = today;
                    switchTimes = 0;
                }
            } else {
                dayCount = today;
            }

            // Example: current index 1 and net index 2 gives 1 + 2 > 2, too small a drop, so null;
            // net index 3 passes and the count is saved.
            if (netQuality.getDefinitionType() == -1) {
                return null;
            } else if (currentIndex + 2 > netIndex) {
                //差距太小了
                return null;
            } else {
                // Saving the incremented count with the window's start day is what the cap above
                // reads on later calls. Example: saved (D << 4) | 1 with times 2 becomes (D << 4)
                // | 2, and the next call within the window returns null.
                AppPreferences.getInstance().setRecommendSwitchQualityCount((++switchTimes) | (dayCount << 4));
            }
            return netQuality;
        }
    }

    /**
     * When the user has a fixed quality but something else is playing, republishes the user's
     * choice as the play state with code 4099.
     */
    public void syncQualityState() {
        Quality currentQuality = getCurrentQuality();

        if (currentQuality.getDefinitionType() != -1) {
            QualityChangeResult playState = getPlaybackLiveData().getValue();
            if (playState != null) {
                Quality playStateQuality = playState.getQuality();
                if (playStateQuality != null) {
                    int definition = playStateQuality.getDefinitionType();
                    if (definition != currentQuality.getDefinitionType()) {
                        isAboveQuality(getCurrentQuality());
                    }
                }

            }
        }
    }

    @Override
    public LiveData<Quality> getQualityLiveData() {
        return currentQualityData;
    }

    @Override
    public LiveData<QualityChangeResult> getPlaybackLiveData() {
        return playStateData;
    }

    /**
     * The holder class loads on first call, so the instance is built lazily and once, under the
     * JVM's class-initialization guarantees.
     */
    public static VideoQualityManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void reportQuality(Quality q) {
        reportQualitySwitch(q);
    }

    @Override
    public boolean isQualityAvailable(Quality quality) {
        // Reporting runs before postState so the event sees the previous play-state quality;
        // isPreloaded keeps the same order.
        reportQuality(quality);
        if (quality != null) {
            postState(new QualityChangeResult(4097, quality));
            return true;
        }
        return false;

    }


    @Override
    public boolean isPreloaded(Quality quality) {
        reportQualitySwitch(quality);
        if (quality != null) {
            postState(new QualityChangeResult(4098, quality));
            return true;
        }
        return false;
    }


    /**
     * Registered with the activity lifecycle in the constructor; only a true flag triggers the
     * sync.
     */
    private void onConfigUpdated(boolean sync) {
        if (sync) {
            syncQualityState();
        }
    }

    @Override
    public boolean isAboveQuality(Quality quality) {
        if (quality != null) {
            postState(new QualityChangeResult(4099, quality));
            return true;
        }
        return false;
    }

    @Override
    public String getVideoUrl(AfVideoInfo info, int type) {
        return pickUrl(info.getVideoUrlSparseArray(), info.getUrl(), type, false);
    }

    /**
     * Records a new user choice: stores it, publishes the play state with code 4100, and saves it
     * to preferences so getCurrentQuality can restore it when the LiveData is empty.
     */
    @Override
    public boolean canUpgradeTo(Quality quality) {
        if (quality == null) {
            return false;
        }
        // Uses setValue rather than setLiveValue, so this must run on the main thread.
        currentQualityData.setValue(quality);
        if (quality.getDefinitionType() == -1) {
            // Automatic mode publishes the speed-matched tier as the playing quality rather than
            // the automatic placeholder.
            Quality autoQuality = getQualityBySpeed(getNetSpeed());
            postState(new QualityChangeResult(4100, autoQuality));
        } else {
            postState(new QualityChangeResult(4100, quality));
        }

        AppPreferences.getInstance().setRecommendQuality(JsonUtils.toJson(quality));

        return true;
    }

    /**
     * Sets the info's URL for the given quality, changing info in place, and publishes the
     * matching quality to selectedQualityData; automatic uses the default type.
     */
    @Override
    public AfVideoInfo withQuality(AfVideoInfo info, Quality quality) {
        int selectedType = quality.getDefinitionType();
        if (quality.getDefinitionType() == -1) {
            selectedType = info.getDefaultType();
        }
        String url = info.getUrl();
        // Non-http URLs are kept, but the quality for the type is still published.
        if (url != null) {
            if (!url.startsWith("http")) {
                Quality q = findQualityByType(selectedType);
                setLiveValue(q, selectedQualityData);
                return info;
            }
        }
        VideoUrlList videoUrlList = buildVideoUrl(info, selectedType);

        // The lookup may land on a nearby type, so the published quality follows the type actually
        // found.
        selectedType = videoUrlList.getType();
        info.setUrl(videoUrlList.getUrl());
        // in auto mode, prefer another quality whose cache is further along
        if (getCurrentQuality().getDefinitionType() == -1) {
            int cachePercent = getCachePercent(videoUrlList.getUrl());
            SparseArray<String> videoUrlArray = info.getVideoUrlSparseArray();
            // Above 5 percent cached, only higher types are tried, and one must be at least 95
            // percent cached to win; otherwise any other type with more than 5 percent cached is
            // taken, scanning from the highest key.
            if (cachePercent > 5) {
                if (videoUrlArray != null) {
                    int size = videoUrlArray.size();
                    if (size > 0) {
                        for (int i = size - 1; i >= 0; --i) {
                            String candidateUrl = videoUrlArray.valueAt(i);
                            int type = videoUrlArray.keyAt(i);
                            // Keys ascend, so once a key is at or below the chosen type no higher
                            // ones remain.
                            if (type <= selectedType) {
                                //只查找上面的
                                break;
                            }
                            if (!TextUtils.equals(candidateUrl, videoUrlList.getUrl())) {
                                cachePercent = getCachePercent(candidateUrl);
                                if (cachePercent >= 95) {
                                    setLiveValue(findQualityByType(type), selectedQualityData);
                                    info.setUrl(candidateUrl);
                                    return info;
                                }
                            }
                        }
                    }
                }
            } else {
                if (videoUrlArray != null) {
                    int size = videoUrlArray.size();
                    if (size > 0) {
                        for (int i = size - 1; i >= 0; --i) {
                            String candidateUrl = videoUrlArray.valueAt(i);
                            if (!TextUtils.equals(candidateUrl, videoUrlList.getUrl())) {
                                cachePercent = getCachePercent(candidateUrl);
                                if (cachePercent > 5) {
                                    int type = videoUrlArray.keyAt(i);
                                    info.setUrl(candidateUrl);
                                    setLiveValue(findQualityByType(type), selectedQualityData);
                                    return info;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when no cached alternative won, or outside automatic mode.
        setLiveValue(findQualityByType(selectedType), selectedQualityData);
        return info;
    }

    /**
     * Restarts the count that the manual spacing check in getFallbackQuality reads.
     */
    @Override
    public void reset() {
        switchCount = 0;
    }


    private static class InstanceHolder {

        public static final VideoQualityManager INSTANCE = new VideoQualityManager();
    }
}
