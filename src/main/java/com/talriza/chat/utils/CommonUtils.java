package com.talriza.chat.utils;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.camera.recorder.bean.AfPasterInfo;
import com.talriza.chat.camera.recorder.common.util.MusicQuery;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.discover.common.bean.AfCataGroyInfo;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.VshowApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import login3.CountryCodeRepository;

import java.util.Locale;

/**
 * Small helpers shared by the screens: count formatting, settings pages, network error codes,
 * pending intent flags, sizes, keyword highlight, installed apps, media durations, Uri paths,
 * animators and in-app links.
 */
public class CommonUtils {

    /** Error code of a request that failed before any response (see HttpUtils). */
    public static final int CODE_NO_NETWORK = -99;
    /** Error code of a request that got no response. */
    public static final int CODE_NO_RESPONSE = -101;

    private static final String[] APP_SCHEMES = {"sampleapp", "lannetro"};

    private static final int HIGHLIGHT_COLOR = Color.parseColor("#FE2C55");

    private static final int[] DEFAULT_COLORS = {
            Color.parseColor("#FFD8D8D8"), Color.parseColor("#FFC9D6DF"), Color.parseColor("#FFE3D5CA"),
            Color.parseColor("#FFD5E3CA"), Color.parseColor("#FFDCD0E8"), Color.parseColor("#FFF0E2C4")
    };

    // ---- counts ----

    /** 999 stays "999", 1234 gives "1.2K", 1250000 gives "1.3M", 2100000000 gives "2.1B". */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(Math.max(0, count));
        }
        String[] units = {"K", "M", "B"};
        double value = count;
        int unit = -1;
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        String text = String.format(Locale.US, "%.1f", value);
        if (Double.parseDouble(text) >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
            text = String.format(Locale.US, "%.1f", value);
        }
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + units[unit];
    }

    public static String formatCount(int count) {
        return formatCount((long) count);
    }

    /** A text that is not a number is returned as it is. */
    public static String formatCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return "0";
        }
        try {
            return formatCount(Long.parseLong(count.trim()));
        } catch (NumberFormatException e) {
            return count;
        }
    }

    public static String getDisplayCount(long count) {
        return formatCount(count);
    }

    public static String getDisplayCount(int count) {
        return formatCount((long) count);
    }

    // ---- error codes ----

    /** The request failed in the network: no connection, or no response. */
    public static boolean isNetworkError(int code) {
        return code == CODE_NO_NETWORK || code == CODE_NO_RESPONSE;
    }

    /** A network failure or a server error (HTTP 5xx): worth another try. */
    public static boolean isErrorCode(int code) {
        return isNetworkError(code) || (code >= 500 && code < 600);
    }

    public static boolean isRetryableError(int code) {
        return isErrorCode(code);
    }

    public static boolean shouldRetry(int code) {
        return isErrorCode(code);
    }

    // ---- intents and settings ----

    public static int getPendingIntentFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public static int getPendingFlag() {
        return getPendingIntentFlags();
    }

    private static boolean start(Context context, Intent intent) {
        if (context == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The system page of this app (permissions, notifications). */
    public static void openSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    public static void openNetworkSettings(Context context) {
        if (!start(context, new Intent(Settings.ACTION_WIRELESS_SETTINGS))) {
            start(context, new Intent(Settings.ACTION_SETTINGS));
        }
    }

    public static void showNetworkSettings(Context context) {
        openNetworkSettings(context);
    }

    public static void showNoNetworkTip(Context context) {
        if (context != null) {
            Toast.makeText(context, networkUnavailableText(context), Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows the no-network tip and opens the network settings. */
    public static void handleNoNetwork(Context context) {
        showNoNetworkTip(context);
        openNetworkSettings(context);
    }

    private static String networkUnavailableText(Context context) {
        int id = context.getResources().getIdentifier("base_network_unavailable", "string", context.getPackageName());
        return id != 0 ? context.getString(id) : "Network unavailable";
    }

    public static String getNetworkType(Context context) {
        return NetworkTypeUtils.getNetworkType(context);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    // ---- in-app links ----

    private static boolean isAppLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        String scheme = Uri.parse(link).getScheme();
        for (String s : APP_SCHEMES) {
            if (s.equalsIgnoreCase(scheme)) {
                return true;
            }
        }
        return false;
    }

    private static Intent appLinkIntent(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /** Opens a link of the app's own schemes inside the app; false for any other link. */
    public static boolean openInternalLink(Context context, String link) {
        if (context == null || !isAppLink(link)) {
            return false;
        }
        return start(context, appLinkIntent(context, Uri.parse(link)));
    }

    public static boolean handleDeepLink(Activity activity, String url) {
        return openInternalLink(activity, url);
    }

    /** Opens the uri inside the app, telling the screen where it came from ("referrer"). */
    public static void openUri(Context context, Uri uri, String referrer) {
        if (context == null || uri == null) {
            return;
        }
        Intent intent = appLinkIntent(context, uri);
        intent.putExtra("referrer", referrer);
        start(context, intent);
    }

    // ---- sizes ----

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** value is given for a screen of size base; scaled to actual. 40 at base 375 on 750 gives 80. */
    public static int scaleByRatio(int value, int base, int actual) {
        if (base == 0) {
            return value;
        }
        return Math.round((float) value * actual / base);
    }

    /** Screen height below the window y position, in dp. */
    public static int getHeightBelow(Context context, int y) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return pxToDp(context, Math.max(0, metrics.heightPixels - y));
    }

    public static boolean hasNavigationBar(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            return context.getResources().getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    // ---- colours ----

    public static int[] getDefaultColorArray(Context context) {
        return DEFAULT_COLORS.clone();
    }

    /** The colours of an array resource; the default colours when it has none. */
    public static int[] getColorArray(Context context, int arrayRes) {
        try {
            TypedArray array = context.getResources().obtainTypedArray(arrayRes);
            int[] colors = new int[array.length()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = array.getColor(i, DEFAULT_COLORS[i % DEFAULT_COLORS.length]);
            }
            array.recycle();
            return colors.length > 0 ? colors : getDefaultColorArray(context);
        } catch (Exception e) {
            return getDefaultColorArray(context);
        }
    }

    public static Palette.Swatch getDominantSwatch(Palette palette) {
        if (palette == null) {
            return null;
        }
        Palette.Swatch swatch = palette.getDominantSwatch();
        if (swatch == null) {
            swatch = palette.getVibrantSwatch();
        }
        if (swatch == null) {
            swatch = palette.getMutedSwatch();
        }
        return swatch;
    }

    /** Sets text with every occurrence of keyword (case ignored) in the highlight colour. */
    public static void highlightKeyword(TextView textView, String text, String keyword) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            textView.setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        String lower = text.toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        int from = 0;
        int index;
        while ((index = lower.indexOf(key, from)) >= 0) {
            spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), index, index + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = index + key.length();
        }
        textView.setText(spannable);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    // ---- animators ----

    public static ObjectAnimator floatAnimator(View view, String property, float from, float to, long duration, long delay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        return animator;
    }

    public static ObjectAnimator alphaAnimator(View view, float from, float to, long duration, long delay) {
        return floatAnimator(view, "alpha", from, to, duration, delay);
    }

    public static ObjectAnimator translateYAnimator(View view, float from, float to, long duration, long delay) {
        return floatAnimator(view, "translationY", from, to, duration, delay);
    }

    /** Rotates the view to offset degrees and back, from start over duration ms. */
    public static ObjectAnimator shakeAnimator(View view, long delay, long duration, float offset) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, offset, 0f);
        animator.setDuration(duration > 0 ? duration : 100);
        animator.setStartDelay(delay);
        return animator;
    }

    // ---- media ----

    /** Duration in ms of a local or remote media file; 0 when it cannot be read. */
    public static long getMediaDuration(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http")) {
                retriever.setDataSource(path, new java.util.HashMap<>());
            } else {
                retriever.setDataSource(path);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static long getMediaDuration(Context context, String path) {
        return getMediaDuration(path);
    }

    public static long getFileDuration(String path) {
        return getMediaDuration(path);
    }

    /** The file path behind a file or media Uri; null when there is none. */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String docId = uri.getLastPathSegment();
            if (docId != null && docId.contains(":")) {
                String[] parts = docId.split(":", 2);
                if ("primary".equalsIgnoreCase(parts[0])) {
                    return android.os.Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
            }
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getRealPathFromUri(context, uri);
    }

    // ---- accounts and devices ----

    /** "1" male, "2" female, "0" unknown, from the gender text of a sign-in provider. */
    public static String parseGender(String gender) {
        if ("male".equalsIgnoreCase(gender)) {
            return "1";
        }
        if ("female".equalsIgnoreCase(gender)) {
            return "2";
        }
        return "0";
    }

    public static boolean isDebugMode() {
        return false;
    }

    /** A device of the app maker's own brands (TECNO, Infinix, itel), whose OS has extra features. */
    public static boolean isOwnBrandDevice() {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
        return brand.contains("tecno") || brand.contains("infinix") || brand.contains("itel");
    }

    public static boolean isSupportedBrand() {
        return isOwnBrandDevice();
    }

    /** The OS draws the vendor's own notification styles. */
    public static boolean isOsStyleSupported() {
        return isOwnBrandDevice();
    }

    public static boolean supportsCustomStyle() {
        return isOsStyleSupported();
    }

    /** The OS keeps white-listed apps alive in the background. */
    public static boolean isWhiteListEnabled() {
        return isOwnBrandDevice();
    }

    /** The server turned the user switch for the permanent notification on. */
    public static boolean isPermanentSwitchSupported() {
        return AppPreferences.getInstance().getPermanentSwitchStatus() == 1;
    }

    public static boolean isPermanentNoticeSupported() {
        return isPermanentSwitchSupported();
    }

    /** A permanent notification configuration was received. */
    public static boolean isConfigPermanent() {
        return !TextUtils.isEmpty(AppPreferences.getInstance().getPermanentConfig());
    }

    public static String getFacebookAccessToken() {
        com.facebook.AccessToken token = com.facebook.AccessToken.getCurrentAccessToken();
        return token == null ? null : token.getToken();
    }

    public static String getFacebookUserId() {
        com.facebook.AccessToken token = com.facebook.AccessToken.getCurrentAccessToken();
        return token == null ? null : token.getUserId();
    }

    // ---- lists of the feed, profile and music pages ----

    /** The videos whose id is not a key of knownIds (the ids an adapter already shows). */
    public static List<AfVideoInfo> filterOutVideos(Map<String, String> knownIds, List<AfVideoInfo> videos) {
        List<AfVideoInfo> result = new ArrayList<>();
        if (videos == null) {
            return result;
        }
        for (AfVideoInfo video : videos) {
            if (video != null && (knownIds == null || video.vid == null || !knownIds.containsKey(video.vid))) {
                result.add(video);
            }
        }
        return result;
    }

    /** The videos whose id is not among the ids of knownVideos. */
    public static List<AfVideoInfo> filterOutVideos(List<AfVideoInfo> knownVideos, List<AfVideoInfo> videos) {
        Map<String, String> ids = new LinkedHashMap<>();
        if (knownVideos != null) {
            for (AfVideoInfo video : knownVideos) {
                if (video != null && video.vid != null) {
                    ids.put(video.vid, video.vid);
                }
            }
        }
        return filterOutVideos(ids, videos);
    }

    /** The new videos of a page: those not already shown (same as filterOutVideos). */
    public static List<AfVideoInfo> filterNewVideos(Map<String, String> knownIds, List<AfVideoInfo> videos) {
        return filterOutVideos(knownIds, videos);
    }

    /**
     * Moves the drafts (is_draft 1) to the front, keeping the order within drafts and within the
     * published videos, and returns the next page's cursor: the upload time of the last published
     * video (0 when there is none).
     */
    public static long sortDraftsFirst(List<AfVideoInfo> videos) {
        if (videos == null || videos.isEmpty()) {
            return 0L;
        }
        List<AfVideoInfo> drafts = new ArrayList<>();
        List<AfVideoInfo> published = new ArrayList<>();
        for (AfVideoInfo video : videos) {
            if (video != null && video.isDraftVideo()) {
                drafts.add(video);
            } else {
                published.add(video);
            }
        }
        videos.clear();
        videos.addAll(drafts);
        videos.addAll(published);
        for (int i = published.size() - 1; i >= 0; i--) {
            AfVideoInfo video = published.get(i);
            if (video != null) {
                return video.uploadtime;
            }
        }
        return 0L;
    }

    /** The like time of the last video of a page: the cursor of the next liked-videos page. */
    public static long getLatestLikeTime(List<AfVideoInfo> videos) {
        if (videos != null) {
            for (int i = videos.size() - 1; i >= 0; i--) {
                if (videos.get(i) != null) {
                    return videos.get(i).liketime;
                }
            }
        }
        return 0L;
    }

    /** The follow time of the last user of a page: the cursor of the next follower page. */
    public static long getLatestFollowTime(List<AfUserInfo> users) {
        if (users != null) {
            for (int i = users.size() - 1; i >= 0; i--) {
                if (users.get(i) != null) {
                    return users.get(i).follow_time;
                }
            }
        }
        return 0L;
    }

    /** The cursor of the next following page (the last user's follow time). */
    public static long getLastCursor(List<AfUserInfo> users) {
        return getLatestFollowTime(users);
    }

    /** The newest creation time among the replies loaded so far (the cursor of the next replies). */
    public static long getLatestCommentTime(List<AfCommentInfo> comments) {
        long latest = 0L;
        if (comments != null) {
            for (AfCommentInfo comment : comments) {
                if (comment != null && comment.created_time > latest) {
                    latest = comment.created_time;
                }
            }
        }
        return latest;
    }

    /** The users of the new page that the shown list does not hold yet (by user id). */
    public static List<AfUserInfo> mergeUserList(List<AfUserInfo> shown, List<AfUserInfo> users) {
        Set<String> ids = new HashSet<>();
        if (shown != null) {
            for (AfUserInfo user : shown) {
                if (user != null) {
                    ids.add(user.getUserId());
                }
            }
        }
        List<AfUserInfo> result = new ArrayList<>();
        if (users != null) {
            for (AfUserInfo user : users) {
                if (user != null && ids.add(user.getUserId())) {
                    result.add(user);
                }
            }
        }
        return result;
    }

    public static List<AfUserInfo> mergeUserLists(List<AfUserInfo> shown, List<AfUserInfo> users) {
        return mergeUserList(shown, users);
    }

    /** The hashtags with repeats dropped (same id, or same name when there is no id), in order. */
    public static List<HashTagInfo> removeDuplicateHashTags(List<HashTagInfo> tags) {
        List<HashTagInfo> result = new ArrayList<>();
        if (tags == null) {
            return result;
        }
        Set<String> seen = new HashSet<>();
        for (HashTagInfo tag : tags) {
            if (tag == null) {
                continue;
            }
            String key = TextUtils.isEmpty(tag.getId()) ? "name:" + tag.getName() : tag.getId();
            if (seen.add(key)) {
                result.add(tag);
            }
        }
        return result;
    }

    /** The entries of incoming whose music id the current list does not hold. */
    public static List<MusicQuery.MediaEntity> subtractList(List<MusicQuery.MediaEntity> current,
                                                            List<MusicQuery.MediaEntity> incoming) {
        Set<String> ids = new HashSet<>();
        if (current != null) {
            for (MusicQuery.MediaEntity entity : current) {
                if (entity != null && entity.music_id != null) {
                    ids.add(entity.music_id);
                }
            }
        }
        List<MusicQuery.MediaEntity> result = new ArrayList<>();
        if (incoming != null) {
            for (MusicQuery.MediaEntity entity : incoming) {
                if (entity != null && (entity.music_id == null || ids.add(entity.music_id))) {
                    result.add(entity);
                }
            }
        }
        return result;
    }

    public static List<MusicQuery.MediaEntity> removeDuplicates(List<MusicQuery.MediaEntity> current,
                                                                List<MusicQuery.MediaEntity> incoming) {
        return subtractList(current, incoming);
    }

    /** Two feed cards stand for the same thing: same type and the same topic, music, duet or video. */
    public static boolean isSameCategoryInfo(AfCataGroyInfo a, AfCataGroyInfo b) {
        if (a == null || b == null || a.type != b.type) {
            return false;
        }
        switch (a.type) {
            case AfCataGroyInfo.TYPE_INVERT:
                return a.activity_info != null && b.activity_info != null
                        && TextUtils.equals(a.activity_info.invest_id, b.activity_info.invest_id);
            case AfCataGroyInfo.TYPE_MUSIC:
                return a.music_info != null && b.music_info != null
                        && TextUtils.equals(a.music_info.music_id, b.music_info.music_id);
            case AfCataGroyInfo.TYPE_DUET:
                return a.duet_info != null && b.duet_info != null
                        && TextUtils.equals(a.duet_info.getDuetVideoid(), b.duet_info.getDuetVideoid());
            case AfCataGroyInfo.TYPE_VIDEO:
                return a.video_info != null && b.video_info != null
                        && TextUtils.equals(a.video_info.vid, b.video_info.vid);
            default:
                return false;
        }
    }

    // ---- stickers ("chartlets") ----

    /**
     * Whether this app can use a sticker: it is meant for Android (platform type 1 = Android and
     * iOS, 2 = Android) and the app is at least its minimum Android version (a version code, or a
     * dotted version name). An empty minimum means any version.
     */
    private static boolean isSupportedOnThisApp(int platformType, String minAndroidVersion) {
        if (platformType != 1 && platformType != 2) {
            return false;
        }
        if (TextUtils.isEmpty(minAndroidVersion)) {
            return true;
        }
        String min = minAndroidVersion.trim();
        if (min.matches("\\d+")) {
            try {
                return AppVersionHelper.currentVersionCode >= Long.parseLong(min);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        String current = "";
        try {
            Context context = VshowApplication.getAppContext();
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return false;
        }
        return compareVersionNames(current, min) >= 0;
    }

    private static int compareVersionNames(String a, String b) {
        String[] pa = (a == null ? "" : a).split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parseLeadingInt(pa[i]) : 0;
            int y = i < pb.length ? parseLeadingInt(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseLeadingInt(String part) {
        int value = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }

    public static boolean isSupportedPaster(AfPasterInfo paster) {
        return paster != null && isSupportedOnThisApp(paster.platform_type, paster.min_android_version);
    }

    public static boolean isPasterValid(AfPasterInfo paster) {
        return isSupportedPaster(paster);
    }

    public static boolean isSupportedSticker(Sticker sticker) {
        return sticker != null && isSupportedOnThisApp(sticker.platform_type, sticker.min_android_version);
    }

    public static boolean isValidSticker(Sticker sticker) {
        return isSupportedSticker(sticker);
    }

    public static boolean isStickerValid(Sticker sticker) {
        return isSupportedSticker(sticker);
    }

    // ---- countries ----

    /** The country of a SIM operator code (MCC + MNC, e.g. "62130"): matched by its first 3 digits. */
    public static Country findCountryByMcc(String spCode) {
        if (TextUtils.isEmpty(spCode) || spCode.length() < 3) {
            return null;
        }
        String mcc = spCode.substring(0, 3);
        for (Country country : CountryCodeRepository.getInstance().getCountries(VshowApplication.getAppContext())) {
            if (country.getMcc() != null && country.getMcc().trim().equals(mcc)) {
                return country;
            }
        }
        return null;
    }

    /**
     * The country whose phone code starts a full number such as "+2348012345678" (the longest
     * matching code wins).
     */
    public static Country findCountryByCode(String fullPhone) {
        if (TextUtils.isEmpty(fullPhone)) {
            return null;
        }
        String digits = fullPhone.startsWith("+") ? fullPhone.substring(1) : fullPhone;
        Country best = null;
        for (Country country : CountryCodeRepository.getInstance().getCountries(VshowApplication.getAppContext())) {
            String code = country.getCode();
            if (TextUtils.isEmpty(code)) {
                continue;
            }
            if (code.startsWith("+")) {
                code = code.substring(1);
            }
            if (digits.startsWith(code) && (best == null || code.length() > best.getCode().replace("+", "").length())) {
                best = country;
            }
        }
        return best;
    }

    // ---- clicks ----

    private static long lastClickTime = 0L;

    /** True when called again within 500 ms of the previous call (a repeated tap to ignore). */
    public static synchronized boolean isFastClick() {
        long now = android.os.SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < 500L;
        lastClickTime = now;
        return fast;
    }
}
