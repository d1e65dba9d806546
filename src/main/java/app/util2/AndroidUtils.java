/*
 * Static helpers for screen metrics and dp/px conversion, repeated-event suppression, media time
 * text, local image display, deep-link URL assembly, version comparison, storage folders and
 * reflective reads of system properties and framework fields. Several helpers share class state:
 * displayMetrics is filled by the first getter that finds it null and reused after that,
 * statusBarHeight caches its first positive lookup, lastEventId and lastEventTime hold the window
 * for the repeat check, and vibrator is fetched once. getTargetUrl may append a launch_pkg
 * parameter, which getLaunchPkg reads back and stripLaunchPkgParam removes. showLocalImage decodes
 * and shrinks a file through compressBitmap, then passes the bitmap to applyExifRotation, which
 * rotates it and shows it.
 */
package app.util2;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.config.UrlConfig;
import app.res.DimenIds;

import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.net.ConnectivitySnifferManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 常用代码片段的整理
 */
public class AndroidUtils {
    /**
     * Resource display metrics used by the screen size getters, getScaledWidth and the dp/px
     * converters; whichever runs first while it is null fills it from its own context, and later
     * calls reuse that object.
     */
    public static DisplayMetrics displayMetrics;
    /**
     * Physical display metrics, with system bars included; getContentHeight, getRealScreenWidth
     * and getRealHeigh each replace it with a fresh measurement on every call.
     */
    public static DisplayMetrics realDisplayMetrics;
    public static boolean enabled;
    /**
     * Cached status bar height in pixels; zero means not looked up yet, so a lookup that yields
     * zero is repeated on the next call.
     */
    private static int statusBarHeight;
    /**
     * Time in wall-clock milliseconds at which the current suppression window for lastEventId
     * began.
     */
    private static long lastEventTime;
    /**
     * Only one id is tracked, so an event with a different id always starts a new window.
     */
    private static int lastEventId;
    /**
     * Vibrator service taken from the first caller's context and reused by every later vibrate
     * call.
     */
    private static Vibrator vibrator;

    /**
     * 获得高度（去掉导航栏）
     */
    public static int getContentHeight(Activity activity) {
        // The real height counts the system bars, and getNavigationBarHeight returns 0 when no bar
        // is detected, e.g. 2400 - 126 = 2274, or 2400 unchanged without a bar.
        realDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        return realDisplayMetrics.heightPixels - getNavigationBarHeight(activity);
    }

    /**
     * Width in pixels of the whole physical display, not only the area the app's resources report.
     */
    public static int getRealScreenWidth(Activity activity) {
        realDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        return realDisplayMetrics.widthPixels;
    }

    /**
     * Full physical height with status and navigation bars included; the measurement is also left
     * in realDisplayMetrics.
     */
    public static int getRealHeigh(Activity activity) {
        realDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        return realDisplayMetrics.heightPixels;
    }

    /**
     * The largest width x height with the target's aspect ratio that fits inside the screen, e.g. a 9:16 target on a
     * 1080 x 2400 screen gives {1080, 1920}. Empty when a size is not positive.
     */
    public static int[] crop(int targetW, int targetH, int screenW, int screenH) {
        if (targetW <= 0 || targetH <= 0 || screenW <= 0 || screenH <= 0) {
            return new int[0];
        }
        // Fit to the full screen width first and refit on the height only when the scaled height
        // overflows, e.g. a 16:9 target on 1080 x 2400 gives 1080 * 9 / 16 = 607 after truncation,
        // which fits.
        int width = screenW;
        // The long cast keeps screenW * targetH from overflowing int before the division.
        int height = (int) ((long) screenW * targetH / targetW);
        if (height > screenH) {
            height = screenH;
            width = (int) ((long) screenH * targetW / targetH);
        }
        return new int[]{width, height};
    }

    /**
     * Builds a store details URL whose referrer holds the non-empty UTM fields in a fixed order.
     * Each value is encoded inside the referrer and the whole referrer is encoded again, so source
     * "a b" with campaign "x" gives referrer=utm_source%3Da%2Bb%26utm_campaign%3Dx. pn is appended
     * unencoded, and all fields empty give an empty referrer.
     */
    public static String buildGooglePlayUrl(String pn, String source, String medium, String term, String content, String campaign) {
        StringBuilder referrer = new StringBuilder();
        if (!TextUtils.isEmpty(source)) {
            referrer.append("utm_source").append("=").append(urlEncode(source));
        }
        if (!TextUtils.isEmpty(medium)) {
            // The separator is added only after an earlier pair, so the referrer never starts with
            // "&".
            if (referrer.length() > 0) referrer.append("&");
            referrer.append("utm_medium").append("=").append(urlEncode(medium));
        }
        if (!TextUtils.isEmpty(term)) {
            if (referrer.length() > 0) referrer.append("&");
            referrer.append("utm_term").append("=").append(urlEncode(term));
        }
        if (!TextUtils.isEmpty(content)) {
            if (referrer.length() > 0) referrer.append("&");
            referrer.append("utm_content").append("=").append(urlEncode(content));
        }
        if (!TextUtils.isEmpty(campaign)) {
            if (referrer.length() > 0) referrer.append("&");
            referrer.append("utm_campaign").append("=").append(urlEncode(campaign));
        }

        return "https://play.google.com/store/apps/details?id=" + pn + "&referrer=" + urlEncode(referrer.toString());
    }

    /**
     * Reads a system property through the hidden SystemProperties.get(key, default) by reflection
     * and returns the empty string when the class or method cannot be reached or the call throws.
     */
    public static String getVsimStatus() {
        String vsimStatus = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);

            try {
                // get is static, so Method.invoke ignores the receiver argument passed here.
                vsimStatus = (String) get.invoke(c, "sys.skyroam.vsim.status", "");
            } catch (InvocationTargetException exception) {
                exception.printStackTrace();
            }
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalAccessException noOp) {
            // Leave the default value intact
        }
        return vsimStatus;
    }

    /**
     * Reads "start-end" from the part before the first "/", e.g. "0-499/1234" gives {0, 499}. Both
     * stay 0 when res is null, has no "/" or that part has no "-". A side that fails to parse or
     * is absent becomes -1, so "abc-5/9" gives {-1, 5} and "5-/9" gives {5, -1}.
     */
    public static long[] parseLongRange(String res) {
        long[] ret = new long[2];
        ret[0] = ret[1] = 0;
        if (res != null && res.contains("/")) {
            String str = res.split("/")[0];
            if (str.contains("-")) {
                String[] range = str.split("-");
                try {
                    ret[0] = Long.parseLong(range[0]);
                } catch (Exception e) {
                    ret[0] = -1;
                }

                try {
                    ret[1] = Long.parseLong(range[1]);
                } catch (Exception e) {
                    ret[1] = -1;
                }
            }
        }
        return ret;
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            LogUtils.error("context is null");
            return 0;
        }

        // Once a positive height is stored, resources are not queried again, even with another
        // context.
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }

        // The platform dimen is looked up by name; when it is missing the app's own default dimen
        // is used and the miss is reported, so a height is still returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId <= 0) {
            resourceId = DimenIds.default_status_bar_height;
            LogUtils.reportThrowable(new Throwable("can not get status_bar_height"));
        }
        statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

    /**
     * Uses the public DCIM/Camera folder only while external storage is mounted and write
     * permission is granted, creating it when absent; otherwise getFilesDirectory repeats those
     * checks and, as they fail, falls back to internal storage.
     */
    public static File getCameraDirectory(Context context) {
        File filesDirectory;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasStoragePermission(context)) {
            filesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera");
            if (!filesDirectory.exists()) {
                filesDirectory.mkdirs();
            }
        } else {
            filesDirectory = getFilesDirectory(context, true);
        }

        return filesDirectory;
    }

    /**
     * The width comes from displayMetrics, which is filled from this context only while it is
     * still null, so a later context with other metrics does not change the answer.
     */
    public static int getScreenWidth(Context context) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics.widthPixels;
    }

    /**
     * 根据传进来的百分比获取对应的宽度，如传进来0.8，则返回屏幕80%的宽度
     *
     * @param percent 0.0-1.0
     */
    public static int getScaledWidth(Context context, float percent) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        // A percent above 1 is clamped to the full width and the product is truncated, e.g. 1080 *
        // 0.8 = 864; a negative percent is not clamped and gives a negative width.
        return (int) (percent > 1 ? displayMetrics.widthPixels : displayMetrics.widthPixels * percent);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        // Without the platform flag, a device with no permanent menu key is taken to have a
        // navigation bar.
        if (id == 0) {
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
        boolean haveNav = rs.getBoolean(id);

        // Null when the reflective property read fails, which leaves the decision to the platform
        // flag.
        String sNavBarOverride = getHardwareKeysProperty();
        // Check property overrides
        if ("1".equals(sNavBarOverride)) {
            return false;
        } else if ("0".equals(sNavBarOverride)) {
            return true;
        }
        // A device whose manufacturer string matches this one is reported without a bar, whatever
        // the platform flag says.
        if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            return false;
        } else {
            return haveNav;
        }
    }

    /**
     * Reads a system property through the hidden one-argument SystemProperties.get; any Throwable,
     * including a missing class or method, yields null.
     */
    private static String getHardwareKeysProperty() {
        String h = null;
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method m = clazz.getDeclaredMethod("get", String.class);
            m.setAccessible(true);
            h = (String) (m.invoke(null, "qemu.hw.mainkeys"));
        } catch (Throwable e) {
        }
        return h;
    }

    /**
     * Pixel height of the platform navigation bar dimen, or 0 when hasNavigationBar finds no bar
     * or the dimen is missing.
     */
    public static int getNavigationBarHeight(Context context) {
        if (hasNavigationBar(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            //get navigation bar height
            if (resourceId > 0)
                return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Colors the first occurrence of keywords, widened by beginTrim characters before it and
     * endTrim after it, e.g. "hello world" with keywords "world" and trims 1 and 0 spans 5 to 11,
     * which covers " world". Empty input gives an empty string, and no match or start not before
     * end gives the text uncolored. Callers keep start at least 0 and end within the text, because
     * setSpan rejects ranges outside it, and color must be a string Color.parseColor accepts.
     */
    public static SpannableString highlightText(String text, String keywords, String color, int beginTrim, int endTrim) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keywords)) {
            return new SpannableString("");
        }
        SpannableString ss = new SpannableString(text);
        int index = text.indexOf(keywords);
        if (index < 0) {
            return ss;
        }
        int start = index - beginTrim;
        int end = keywords.length() + index + endTrim;
        if (start >= end) {
            return ss;
        }
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(color));
        ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Null counts as destroyed; only a FragmentActivity is asked, so any other context, a plain
     * Activity or the application included, counts as alive.
     */
    public static boolean isActivityDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof FragmentActivity) {
            return ((FragmentActivity) context).isDestroyed();
        }
        return false;
    }

    /**
     * Exact, case-sensitive match; no heads gives false, and s must be non-null whenever heads is
     * non-empty.
     */
    public static boolean isOneOf(String s, String... heads) {
        for (String head : heads) {
            if (s.equals(head)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRepeatedClick(View view, long duration) {
        // A null view maps to id -1, so every click on a null view shares one window with any
        // event whose id is -1.
        int id = view == null ? -1 : view.getId();
        return isRepeatedEvent(id, duration);
    }

    /**
     * A new id, or a gap longer than duration since the window began, restarts the window and
     * returns false. The same id within duration returns true and leaves the window start where it
     * was, so a steady stream of taps is let through once per duration. With duration 500, events
     * at 0, 300 and 600 ms on one id give false, true, false; a gap of exactly 500 still counts as
     * repeated.
     */
    public static boolean isRepeatedEvent(int id, long duration) {
        if (lastEventId != id) {
            lastEventId = id;
            lastEventTime = System.currentTimeMillis();
            return false;
        }

        long now = System.currentTimeMillis();
        if ((now - lastEventTime) > duration) {
            lastEventId = id;
            lastEventTime = System.currentTimeMillis();
            return false;
        }

        return true;
    }

    /**
     * Always true, so the short sleep in isAppInForeground never runs.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Whether the music list shows its confirm bar again when the search closes (MusicListActivity); it always does.
     */
    public static boolean shouldShowConfirm() {
        return true;
    }

    /**
     * Decided from the default locale alone, not from the resolved layout direction of any view.
     */
    public static boolean isRtlLayout() {
        return (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL);
    }

    public static boolean isMainThread() {
        // A thread without a Looper has a null myLooper and so gives false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Counts the app as foreground only while the keyguard is not in restricted input mode and
     * this process's entry in the running process list has foreground importance; a null list, no
     * entry or any other importance gives false. Each call logs the result under a debug tag.
     */
    public static boolean isAppInForeground(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean keys = keyguardManager.inKeyguardRestrictedInputMode();
        boolean res = false;
        if (!keys) {
            if (!isSupported()) {
                SystemClock.sleep(10);
            }
            // Entries are matched by pid, and the loop stops at this process's entry even when its
            // importance is lower.
            int pID = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
            if (infoList != null) {
                for (ActivityManager.RunningAppProcessInfo info : infoList) {
                    if (info.pid == pID) {
                        if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            res = true;
                        }
                        break;
                    }
                }
            }
        }
        final String tag = "isForeground";
        LogUtils.debugWithTag(tag, String.valueOf(res));
        return res;
    }

    /**
     * Whether the pull-to-refresh lists start with their refresh header row, so the first content row is at index 1
     * (TrendListFragment's guide targets). The lists keep refresh on.
     */
    public static boolean isTabOffsetEnabled() {
        return true;
    }

    public static boolean isEnabled2() {
        return true;
    }

    /**
     * Reports the shared connectivity manager's current connected state without a new check.
     */
    public static boolean isNetworkAvailable() {
        return ConnectivitySnifferManager.INSTANCE.isConnected();
    }

    /**
     * Looks for a visible decor child whose resource entry name is navigationBarBackground, so the
     * answer follows the bar actually drawn for this window.
     */
    public static boolean hasNavigationBarView(Activity activity) {
        ViewGroup view = (ViewGroup) activity.getWindow().getDecorView();
        boolean hasNavigationBar = false;
        //判断是否有navigationBarBackground
        for (int i = 0, count = view.getChildCount(); i < count; i++) {
            final View child = view.getChildAt(i);
            final int id = child.getId();
            if (id != View.NO_ID) {
                String resourceName = getResourceName(activity, id);
                if ("navigationBarBackground".equals(resourceName)
                        && child.getVisibility() == View.VISIBLE) {
                    hasNavigationBar = true;
                    break;
                }
            }
        }
        if (hasNavigationBar) {
            // 如果是全面屏小白条的情况，也返回false (only where the system keeps that setting: a
            // missing setting throws and falls through to the flag check)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Below Q a readable setting decides outright: 0 keeps the bar and any other value
                // gives false.
                try {
                    return Settings.Global.getInt(activity.getContentResolver(), "navigationbar_hide_bar_enabled") == 0;
                } catch (Exception e) {
                }
            }
            // Otherwise the bar counts only while the decor view's system UI flags do not hide
            // navigation; on Q and later this check always decides.
            hasNavigationBar = (view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
        }
        return hasNavigationBar;
    }

    /**
     * Empty string when the id has no resource entry, so ids made at runtime never match a name.
     */
    private static String getResourceName(Context context, int resourceId) {
        try {
            return context.getResources().getResourceEntryName(resourceId);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The application context is used only when any is null; a non-null context, an activity
     * included, is returned unchanged.
     */
    public static Context getAppContext(Context any) {
        return any == null ? BaseApp.getInstance().getApplicationContext() : any;
    }

    /**
     * True only in RESUMED, since isAtLeast(RESUMED) excludes STARTED and every earlier state.
     */
    public static boolean isLifecycleResumed(Lifecycle lifecycle) {
        // 为null是忽略lifecycle的情况
        return lifecycle == null ? true : lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * Reads the EXIF orientation, first through fromPath as a file path and, above API 28, through
     * fromPath as a content URI when that fails, then rotates by 90, 180 or 270 degrees and sets
     * the bitmap on imageView. Any other orientation, mirrored ones included, or an unreadable
     * header leaves the bitmap unrotated. An IOException on the URI route returns without showing
     * anything, and a null bitmap leaves the view unchanged.
     */
    private static void applyExifRotation(String fromPath, Context context, Bitmap bitmap, ImageView imageView) {
        LogUtils.infoWithTag("tag", ">>>>>>>>>>>>>开始");
        LogUtils.infoWithTag("tag", "》》》》》》》》》》》》》》》" + fromPath);
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(fromPath);
        } catch (Exception e) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(fromPath), "r")) {
                        exif = new ExifInterface(pfd.getFileDescriptor());
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
        }
        LogUtils.infoWithTag("tag", "exif》》》》》》》》》》》》》》》" + exif);
        int degree = 0;
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        if (degree != 0 && bitmap != null) {
            // 旋转图片
            Matrix m = new Matrix();
            m.postRotate(degree);
            // createBitmap with the rotation matrix and filtering makes a new bitmap whose width
            // and height swap for 90 and 270 degrees.
            Bitmap rotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            bitmap = rotate;
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Stores value under key when it fits in length characters, otherwise in chunks under key_0,
     * key_1 and so on, with the remainder last, e.g. 10 characters with length 4 give key_0 and
     * key_1 of 4 and key_2 of 2. A null bundle is replaced by a new one, which is returned; length
     * must be positive and value non-null.
     */
    public static Bundle putSplitString(Bundle bundle, String key, String value, int length) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        int valueLen = value.length();
        if (valueLen <= length) {
            bundle.putString(key, value);
        } else {
            int n = valueLen / length;
            n = n + (valueLen % length > 0 ? 1 : 0);
            for (int i = 0; i < n; i++) {
                final String keyName = key + "_" + i;
                String v = value.substring(i * length, Math.min((i + 1) * length, valueLen));
                bundle.putString(keyName, v);
            }
        }
        return bundle;
    }

    /**
     * 判断字符串是否为整数类型
     */
    public static boolean isInteger(String str) {
        // An optional sign and then any number of ASCII digits, so "", "+" and "-" also match; str
        // must be non-null.
        Pattern pattern = Pattern.compile("^[-+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }


    /**
     * Character.isDigit also accepts non-ASCII decimal digits, unlike the \d in isInteger; null or
     * empty gives false and a sign is rejected.
     */
    public static boolean isAllDigits(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        for (int i = 0; i < str.length(); ++i) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }

        return true;

    }

    //压缩（大小压缩、尺寸压缩）
    private static Bitmap compressBitmap(Bitmap bitmap) {
        // Re-encodes as JPEG, samples the size down and decodes again; bitmap must be non-null,
        // and showLocalImage relies on the throw here when decoding failed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        //判断质量压缩后的图片是否大于1M，大于1M再进行质量压缩
        if (baos.toByteArray().length / 1024 > 1024) {
            // Resetting empties the stream, so the quality-50 output replaces the first encoding
            // rather than following it.
            baos.reset();
            //再次压缩质量到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decoder fills only outWidth and outHeight and returns
        // no bitmap.
        bitmap = BitmapFactory.decodeStream(isBm, null, bitmapFactoryOptions);
        bitmapFactoryOptions.inJustDecodeBounds = false;

        int width = bitmapFactoryOptions.outWidth;
        int height = bitmapFactoryOptions.outHeight;
        // The sample size is the integer ratio of the long side to 480 for landscape or 800 for
        // portrait, e.g. 1920 x 1080 gives 4; square or small images stay at 1. The decoder may
        // round it down to a power of two.
        int simpleSize = 1;
        if (width > height && width > 480) {
            float ww = 480;
            simpleSize = (int) (width / ww);
        } else if (width < height && height > 800) {
            float hh = 800;
            simpleSize = (int) (height / hh);
        }
        simpleSize = simpleSize > 0 ? simpleSize : 1;
        //按采样率缩小尺寸
        bitmapFactoryOptions.inSampleSize = simpleSize;
        // RGB_565 stores two bytes per pixel with no alpha, which halves the memory of ARGB_8888.
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, bitmapFactoryOptions);
    }

    /**
     * Needs an exact scheme match in UrlConfig.schemes and an exact host match in UrlConfig.hosts,
     * checked apart, so any accepted scheme pairs with any accepted host; a null uri, scheme or
     * host gives false.
     */
    public static boolean isWhitelistedUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String uriScheme = uri.getScheme();
        String host = uri.getHost();
        if (uriScheme == null || host == null) {
            return false;
        }
        boolean schemeAccepted = false;
        for (String acceptedScheme : UrlConfig.schemes) {
            if (TextUtils.equals(acceptedScheme, uriScheme)) {
                schemeAccepted = true;
                break;
            }
        }
        boolean hostAccepted = false;
        for (String acceptedHost : UrlConfig.hosts) {
            if (TextUtils.equals(acceptedHost, host)) {
                hostAccepted = true;
                break;
            }
        }
        return schemeAccepted && hostAccepted;
    }

    /**
     * Compares two version names.
     *
     * @return < 0 if lhs < rhs
     * == 0 if lhs == rhs
     * > 0 if lhs > rhs
     */
    public static int compareVersion(String lhs, String rhs) {
        if (lhs.equals(rhs)) {
            return 0;
        }

        // An empty or null rhs compares as equal, so a missing version never counts as newer or
        // older; lhs must be non-null.
        if (TextUtils.isEmpty(rhs)) {
            return 0;
        }

        lhs = stripTestSuffix(lhs);
        rhs = stripTestSuffix(rhs);

        // Splits up the strings into components.
        String[] left = lhs.split("\\.");
        String[] right = rhs.split("\\.");

        // Goes through the first elements from both sides, sees which one is bigger.
        // Then second. Then third. Returns the higher one.
        int diff = 0;
        int i = 0;
        for (int max = Math.min(left.length, right.length); i < max; ++i) {
            // Non-numeric parts count as 0 through parseIntSafe, so "1.a" equals "1.0".
            diff = parseIntSafe(left[i]) - parseIntSafe(right[i]);
            if (diff != 0) {
                break;
            }
        }

        if (diff == 0) {
            int j = i;
            while (j < left.length) {
                int n = parseIntSafe(left[j]);
                if (n > 0) {
                    return 1;
                }
                ++j;
            }
            while (i < right.length) {
                int n = parseIntSafe(right[i]);
                if (n > 0) {
                    return -1;
                }
                ++i;
            }

            return 0;
        }

        // Components compare as numbers, so "1.10" against "1.9" compares 10 with 9 and gives 1.
        return diff > 0 ? 1 : -1;
    }

    /**
     * 把"1.0.0_test"变成"1.0.0"
     */
    private static String stripTestSuffix(String v) {
        // The cut is at the first occurrence anywhere, so "1.0_test_b" also becomes "1.0".
        int index = v.indexOf("_test");
        if (index < 0) {
            return v;
        }
        return v.substring(0, index);
    }

    /**
     * Returns 0 for anything isInteger rejects and for what it accepts but Integer.parseInt cannot
     * read: "", a lone sign, or digits beyond int range; str must be non-null.
     */
    public static int parseIntSafe(String str) {
        if (isInteger(str)) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * computeImageSize with 0.72 as the share of the container.
     */
    public static int[] computeDefaultImageSize(int imgWidth, int imgHeight, int fragWidth, int fragHeight) {
        return computeImageSize(imgWidth, imgHeight, fragWidth, fragHeight, 0.72f);
    }

    /**
     * Fits an image box into a container: an image narrower than tall takes percent of the width,
     * any other 92%, the height follows the image ratio, and if that passes percent of the
     * container height the box is refit on the height. A zero container side falls back to the
     * screen size, and the image sides must be positive.
     */
    public static int[] computeImageSize(int imgWidth, int imgHeight, int fragWidth, int fragHeight, float percent) {
        if (fragWidth == 0) {
            fragWidth = AndroidUtils.getScreenWidth(BaseApp.getInstance().getApplicationContext());
        }

        if (fragHeight == 0) {
            fragHeight = AndroidUtils.getScreenHeight(BaseApp.getInstance().getApplicationContext());
        }

        // E.g. in 1080 x 1920 at 0.72, a 1000 x 500 image gives 993 x 496, while a 500 x 1000
        // image gives 777 x 1554, over the 1382 cap, so 691 x 1382.
        float rw = 1.0f * imgWidth / imgHeight;
        int frw = (int) (rw < 1.f ? fragWidth * percent : fragWidth * .92f);
        int frh = (int) (frw / rw);
        int maxh = (int) (fragHeight * percent);
        if (frh > maxh) {
            frh = maxh;
            frw = (int) (frh * rw);
        }
        int[] wh = new int[2];
        wh[0] = frw;
        wh[1] = frh;
        return wh;
    }

    /**
     * Returns early when any argument is missing; whatever bitmap results, null included, goes to
     * applyExifRotation, which reads the orientation from the same path.
     */
    public static void showLocalImage(String localPath, Context context, ImageView imageView) {
        if (TextUtils.isEmpty(localPath) || context == null || imageView == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            // decodeFile returns null for a path it cannot read, such as a content URI string, and
            // compressBitmap then throws, which moves control to the URI decoding branch above API
            // 28.
            bitmap = compressBitmap(BitmapFactory.decodeFile(localPath));
        } catch (Exception ex) {
            //ignore
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    bitmap = FileUtils2.decodeBitmapFromUri(context, Uri.parse(localPath));
                    bitmap = compressBitmap(bitmap);
                }
            } catch (Exception exx2) {
                //ignore
            }
        }
        applyExifRotation(localPath, context, bitmap, imageView);
    }

    public static int dpToPx(Context context, float dpV) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        // Adding 0.5 before truncation rounds non-negative values to nearest, e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpV * displayMetrics.density + 0.5); //根据精度（密度），四舍五入；
    }

    /**
     * 毫秒为单位，设置视频时长的格式
     */
    public static void setDurationText(TextView tv, int duration) {
        if (duration == 0) {
            return;
        }

        if (duration > 2000 && duration < 3000) {
            String time = String.format("%02d:%02d", 0, 2);
            tv.setText(String.format(time));
            return;
        }
        //duration毫秒
        if (duration > 4000 && duration < 5000) {
            String time = String.format("%02d:%02d", 0, 4);
            tv.setText(String.format(time));
            return;
        }

        int allTotalSecond = Math.round(duration / 1000f);
        int mintues = allTotalSecond / 60;
        int seconds = allTotalSecond % 60;

        String time = String.format("%02d:%02d", mintues, seconds);
        tv.setText(String.format(time));
    }

    public static int dp2px(Context context, int dp) {
        return dpToPxInt(context, dp);
    }

    /**
     * Same rounding as dpToPx, for an int dp value.
     */
    public static int dpToPxInt(Context mContext, int dp) {
        if (displayMetrics == null) {
            displayMetrics = mContext.getResources().getDisplayMetrics();
        }
        return (int) (dp * displayMetrics.density + 0.5);
    }

    /**
     * Unlike setDurationText, seconds are truncated: 61900 ms shows 01:01; zero leaves the text
     * unchanged.
     */
    public static void setTimeText(TextView tv, int duration) {
        if (duration == 0) {
            return;
        }
        int allTotalSecond = duration / 1000;
        int mintues = allTotalSecond / 60;
        int seconds = allTotalSecond % 60;
        String time = String.format("%02d:%02d", mintues, seconds);
        tv.setText(time);

    }

    /**
     * Shows "elapsed / total" with both rounded to whole seconds, e.g. progress 61500 of 180000
     * gives "01:02 / 03:00"; progress of zero or less shows 00:00 as elapsed.
     */
    public static void setProgressText(TextView tv, int progress, int allDuration) {
        int allTotalSecond = Math.round(allDuration / 1000f);
        int allMintues = allTotalSecond / 60;
        int allSeconds = allTotalSecond % 60;
        if (progress <= 0) {
            String dataAll = String.format("%02d:%02d", 0, 0) + " / " + String.format("%02d:%02d", allMintues, allSeconds);
            tv.setText(dataAll);
            return;
        }
        int totalSecond = Math.round(progress / 1000f);
        int mintues = totalSecond / 60;
        int seconds = totalSecond % 60;
        if (seconds < 0) {
            seconds = 0;
        }
        String data = String.format("%02d:%02d", mintues, seconds) + " / " + String.format("%02d:%02d", allMintues, allSeconds);
        tv.setText(data);
    }

    /**
     * 通过反射清除InputMethodManager中持有的View引用
     */
    public static void fixInputMethodLeak(Context context, boolean force) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Each field is read by reflection and set to null when it holds a View. Without force,
        // the first View from another context ends the whole method, leaving that field and the
        // ones after it as they are; a missing field or denied access is printed and the next name
        // is tried.
        String[] fieldNames = {"mCurRootView", "mServedView", "mNextServedView"};
        for (String fieldName : fieldNames) {
            try {
                Field field = imm.getClass().getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object obj = field.get(imm);
                if (obj instanceof View) {
                    View view = (View) obj;
                    if (!force && view.getContext() != context) {
                        return;
                    }
                    field.set(imm, null);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 单位像素转化成dip
     */
    public static int pxToDp(Context context, int pxValue) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        final float scale = displayMetrics.density;
        // Rounds to nearest, e.g. 100 px at density 3 gives 33.33 + 0.5, truncated to 33.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Resolves the URL to open from an intent, in order: the data URI's target_url query
     * parameter, a non-empty String target_url extra, the data URI rebuilt with its extras, the
     * browser_fallback_url extra when it has one of the two accepted prefixes, else empty. A
     * non-empty launchPkg is then appended as a launch_pkg parameter, or becomes an android-app
     * URI with the package as authority when no URL was found.
     */
    public static String getTargetUrl(Intent intent, String launchPkg) {
        String targetUrl = intent.getData() == null ? "" :
                intent.getData().getQueryParameter("target_url");
        if (TextUtils.isEmpty(targetUrl)) {
            boolean readFromExtras = false;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object value = bundle.get("target_url");
                if (value instanceof String) {
                    if (!TextUtils.isEmpty((String) value)) {
                        try {
                            targetUrl = (String) value;
                            readFromExtras = true;
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
            if (!readFromExtras) {
                StringBuilder targetUrlBuilder = new StringBuilder(intent.getData() == null ? "" : intent.getData().toString());
                // The raw data URI is used only with an http or lannetro prefix. Every non-null extra
                // except browser_fallback_url is then appended, the first after "?" and the rest
                // after "&". Data "http..." with extras a=1 and b=2 becomes "http...?a=1&b=2".
                if (targetUrlBuilder.toString().startsWith("http") || targetUrlBuilder.toString().startsWith("lannetro")) {
                    int index = 0;
                    if (bundle != null) {
                        for (String key : bundle.keySet()) {
                            if ("browser_fallback_url".equals(key)) {
                                continue;
                            }
                            if (bundle.get(key) != null) {
                                index++;
                                if (index == 1) {
                                    targetUrlBuilder.append("?");
                                } else {
                                    targetUrlBuilder.append("&");
                                }
                                // Values go in through their string form without URL encoding.
                                targetUrlBuilder.append(key).append("=").append(bundle.get(key));
                            }
                        }
                        targetUrl = targetUrlBuilder.toString();
                    } else {
                        targetUrl = targetUrlBuilder.toString();
                    }
                } else {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (!TextUtils.isEmpty(fallbackUrl) && (fallbackUrl.startsWith("http") || fallbackUrl.startsWith("lannetro"))) {
                        targetUrl = fallbackUrl;
                    } else {
                        targetUrl = "";
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(launchPkg)) {
            if (!TextUtils.isEmpty(targetUrl)) {
                if (!targetUrl.contains("?")) {
                    targetUrl += "?" + AndroidUtils.getLaunchPkgKey() + "=" + launchPkg;
                } else if (!targetUrl.endsWith("&")) {
                    targetUrl += "&" + AndroidUtils.getLaunchPkgKey() + "=" + launchPkg;
                } else {
                    targetUrl += AndroidUtils.getLaunchPkgKey() + "=" + launchPkg;
                }
            } else {
                Uri.Builder builder = new Uri.Builder();
                Uri appUri = builder.scheme("android-app").authority(launchPkg).build();
                targetUrl = appUri.toString();
            }
        }
        return targetUrl;
    }

    /**
     * Releases focus held under a null listener, the same listener requestAudioFocus registers.
     */
    public static void abandonAudioFocus() {
        AudioManager mAudioManager = (AudioManager) BaseApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(null);
        }
    }

    /**
     * Parameter name shared by getTargetUrl, stripLaunchPkgParam and getLaunchPkg.
     */
    private static String getLaunchPkgKey() {
        return "launch_pkg";
    }

    public static String stripLaunchPkgParam(String targetUriStr) {
        if (TextUtils.isEmpty(targetUriStr)) {
            return null;
        }
        return stripLaunchPkgParam(Uri.parse(targetUriStr));
    }

    public static String stripLaunchPkgParam(Uri targetUri) {
        if (targetUri == null) {
            return null;
        }
        if (TextUtils.equals(targetUri.getScheme(), "android-app")) {
            return null;
        }

        String param = targetUri.getQueryParameter(getLaunchPkgKey());
        if (!TextUtils.isEmpty(param)) {
            String uriStr = targetUri.toString();
            if (uriStr.contains("&" + AndroidUtils.getLaunchPkgKey() + "=" + param)) {
                return targetUri.toString().replace("&" + AndroidUtils.getLaunchPkgKey() + "=" + param, "");
            }
            if (uriStr.contains("?" + AndroidUtils.getLaunchPkgKey() + "=" + param)) {
                return targetUri.toString().replace("?" + AndroidUtils.getLaunchPkgKey() + "=" + param, "?");
            }
        }
        return targetUri.toString();
    }

    public static String getLaunchPkg(String targetUriStr) {
        if (TextUtils.isEmpty(targetUriStr)) {
            return null;
        }
        return getLaunchPkg(Uri.parse(targetUriStr));
    }

    /**
     * For an android-app URI the package is the host; otherwise the first query name that contains
     * launch_pkg anywhere, such as my_launch_pkg, supplies the value, and null is returned when
     * none does.
     */
    public static String getLaunchPkg(Uri targetUri) {
        if (targetUri == null) {
            return null;
        }
        if (TextUtils.equals(targetUri.getScheme(), "android-app")) {
            return targetUri.getHost();
        }

        Set<String> keys = targetUri.getQueryParameterNames();
        if (keys == null) {
            return null;
        }
        String key = null;
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String thisKey = iterator.next();
            if (thisKey != null && thisKey.contains(AndroidUtils.getLaunchPkgKey())) {
                key = thisKey;
                break;
            }
        }
        return key == null ? null : targetUri.getQueryParameter(key);
    }

    /**
     * Encodes as form data, so a space becomes "+"; the one-argument fallback uses the platform
     * default charset.
     */
    private static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return URLEncoder.encode(str);
    }

    /**
     * Granted when either this app or a process calling into it through IPC holds
     * WRITE_EXTERNAL_STORAGE.
     */
    public static boolean hasStoragePermission(Context context) {
        int check = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return check == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds Android/data/<package>/files under the external storage root and, when creating it,
     * adds a .nomedia marker so media scanners skip its contents; null only when creation fails,
     * which lets getFilesDirectory fall back.
     */
    private static File getExternalFilesDirectory(Context context) {
        File dataDirectory = new File(Environment.getExternalStorageDirectory(), "Android");
        dataDirectory = new File(dataDirectory, "data");
        dataDirectory = new File(dataDirectory, context.getPackageName());
        File filesDirectory = new File(dataDirectory, "files");
        if (!filesDirectory.exists()) {
            if (!filesDirectory.mkdirs()) {
                return null;
            }
            try {
                File file = new File(filesDirectory, ".nomedia");
                file.createNewFile();
            } catch (IOException ignore) {
                //ignore
            }
        }
        return filesDirectory;
    }

    /**
     * Tries the external app folder (only with preferExternal, mounted storage and permission),
     * then Context.getFilesDir, then a fixed /data/data path built from the package name, so the
     * result is never null.
     */
    public static File getFilesDirectory(Context context, boolean preferExternal) {
        File filesDirectory = null;

        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && hasStoragePermission(context)) {
            filesDirectory = getExternalFilesDirectory(context);
        }

        if (filesDirectory == null) {
            filesDirectory = context.getFilesDir();
        }

        if (filesDirectory == null) {
            String packageName = context.getPackageName();
            String path = "/data/data/" + packageName + "/files/";
            filesDirectory = new File(path);
        }
        return filesDirectory;
    }

    /**
     * Synchronized so the shared vibrator is looked up once even when two threads call first
     * together.
     */
    public static synchronized void vibrate(Context context, int milliseconds) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(milliseconds);
    }

    /**
     * Reads the shared resource metrics; unlike getRealHeigh it does not query the physical
     * display.
     */
    public static int getScreenHeight(Context context) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics.heightPixels;
    }

    /**
     * Null equals only null; otherwise List.equals compares the sizes and then the elements in
     * order.
     */
    public static boolean isSameList(List<String> list1, List<String> list2) {
        if (list1 == null) {
            return list2 == null;
        }
        return list1.equals(list2);
    }

    /**
     * From API 30 getInstallSourceInfo is asked first; if it throws or reports null the older
     * getInstallerPackageName is tried, and null is returned when neither names an installer.
     */
    public static String getInstallerPackage(Context context) {
        String installerPkg = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                InstallSourceInfo info = context.getPackageManager().getInstallSourceInfo(context.getPackageName());
                installerPkg = info.getInstallingPackageName();
            } catch (Exception ignore) {
                //ignore
            }
        }
        if (installerPkg == null) {
            try {
                installerPkg = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            } catch (Exception ig) {
                //ignore
            }
        }
        return installerPkg;
    }

    /**
     * Reaches into the FragmentManager's private fragment store by reflection and removes the
     * fragments from its added list directly, without a transaction; when any lookup fails the
     * error is printed and nothing is removed.
     */
    public static void removeFragmentsFromStore(FragmentManager fm, List<Fragment> frags) {
        if (frags == null || frags.isEmpty()) {
            return;
        }
        try {
            Field fStoreField = FragmentManager.class.getDeclaredField("mFragmentStore");
            fStoreField.setAccessible(true);
            Object fragmentStoreObj = fStoreField.get(fm);

            Class aClz = Class.forName("androidx.fragment.app.p");
            Field aField = aClz.getDeclaredField("mAdded");
            aField.setAccessible(true);
            Object addedFrags = aField.get(fragmentStoreObj);
            if (addedFrags instanceof ArrayList) {
                ArrayList arrLst = (ArrayList) addedFrags;
                arrLst.removeAll(frags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reflective property read as getVsimStatus for another key; empty on any failure.
     */
    public static String getSimoSupport() {
        String simoSupport = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);

            try {
                simoSupport = (String) get.invoke(c, "sys.skyroam.support.simo", "");
            } catch (InvocationTargetException exception) {
                exception.printStackTrace();
            }
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalAccessException noOp) {
            // Leave the default value intact
        }
        return simoSupport;
    }


    /**
     * Linear search; an empty nums gives false.
     */
    public static boolean containsInt(int num, int... nums) {
        for (int n : nums) {
            if (num == n) {
                return true;
            }
        }
        return false;
    }

    /**
     * Width over height at or below 0.575 counts as narrow: 1080 x 2400 gives 0.45, narrow, while
     * 1080 x 1800 gives 0.6, not narrow.
     */
    public static boolean isNarrowScreen(Context context) {
        return getScreenWidth(context) / (float) (getScreenHeight(context)) <= 0.575f;
    }

    /**
     * Same threshold as isNarrowScreen, for a size the caller supplies.
     */
    public static boolean isNarrowRatio(int w, int h) {
        return w / (float) h <= 0.575f;
    }

    public static int getSmallestScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    /**
     * Transient focus on the music stream with no listener, so no focus-change callbacks arrive;
     * abandonAudioFocus releases it.
     */
    public static void requestAudioFocus() {
        AudioManager mAudioManager = (AudioManager) BaseApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }


    /**
     * Adds the status bar height to the existing top padding and keeps start, end and bottom, so
     * calling it twice adds the height twice.
     */
    public static void addStatusBarPadding(ViewGroup frameLayout) {
        if (frameLayout != null) {
            Context context = frameLayout.getContext();
            frameLayout.setPadding(frameLayout.getPaddingStart(),
                    frameLayout.getPaddingTop() + AndroidUtils.getStatusBarHeight(context),
                    frameLayout.getPaddingEnd(),
                    frameLayout.getPaddingBottom());
        }
    }
}
