/*
 * Static helpers that open the LikeLoginActivity, bind and phone-check pages and answer whether
 * the user is logged in or must verify a phone. The start methods differ in what they check and
 * return. Some start the page directly with NEW_TASK from any Context. Others check the network
 * first and open login only when AppPreferences reports no logged-in user, returning false when
 * the caller should wait. Login state comes from two places: isLoggedIn combines a login type
 * value with the token in AppPrefs, while the other checks call AppPreferences.isLoggedIn.
 */
package login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.talriza.chat.data.CacheManager;
import com.talriza.chat.me.login.bind.BindActivity;
import com.talriza.chat.me.login.verification.phonecheck.PhoneCheckActivity;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.me.login.login.like.LikeLoginActivity;
import com.talriza.chat.net.R;
import com.talriza.chat.utils.AppPreferences;

import app.util2.AppPrefs;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

public class LoginLauncher {

    /**
     * Both conditions must hold: a login type value of 4 and a non-empty stored token.
     */
    public static boolean isLoggedIn() {
        return AppPreferences.getInstance().getLoginTypeValue() == 4
                && !TextUtils.isEmpty(AppPrefs.getInstance().getLoginToken());
    }

    public static void startLikeLogin(final Context context, final String loginFromType) {
        Intent intent = new Intent(context, LikeLoginActivity.class);
        intent.putExtra("loginfromtype", loginFromType);
        // NEW_TASK lets a non-Activity context, such as the application context, start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 尝试打开登录页面，仅当用户未登录且网络可用时才会打开账号登录页面。
     *
     * @return true=当前用户已登录/网络不可用，无需打开登录页面；
     * false=当前用户未登录，已经打开登录页面，用户需要先登录才可继续操作
     */
    public static boolean startLikeLoginIfOnline(Activity activity, final String loginFromType) {
        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            ToastUtils2.getInstance().showToast(activity, R.string.base_network_unavailable);
            return true;
        }
        // A null activity skips the launch and returns true, the same answer as for a logged-in
        // user.
        if (activity != null && !AppPreferences.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, LikeLoginActivity.class);
            intent.putExtra("loginfromtype", loginFromType);
            activity.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * 从Fragment尝试打开登录页面，仅当用户未登录且网络可用时才会打开账号登录页面。
     *
     * @return true=当前用户已登录/网络不可用，无需打开登录页面；
     * false=当前用户未登录，已经打开登录页面，用户需要先登录才可继续操作
     */
    public static boolean startLikeLoginFromFragment(Fragment fragment,
                                                     final String loginFromType,
                                                     final int requestCode) {
        if (fragment == null) {
            return true;
        }
        Context context = fragment.getContext();
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            // The toast is tied to the fragment's lifecycle.
            ToastUtils2.getInstance().showToast(fragment.getLifecycle(), context, R.string.base_network_unavailable);
            return true;
        }
        if (!AppPreferences.getInstance().isLoggedIn()) {
            Intent intent = new Intent(fragment.getContext(), LikeLoginActivity.class);
            intent.putExtra("loginfromtype", loginFromType);
            fragment.startActivityForResult(intent, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Unlike the methods above, this returns false when offline and opens login without checking
     * login state. It returns true only for a null activity.
     */
    public static boolean startLikeLoginForResult(Activity activity, int requestCode, String loginFromType) {
        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            ToastUtils2.getInstance().showToast(activity, R.string.base_network_unavailable);
            return false;
        }
        if (activity != null) {
            Intent intent = new Intent(activity, LikeLoginActivity.class);
            intent.putExtra("loginfromtype", loginFromType);
            activity.startActivityForResult(intent, requestCode);
            return false;
        }
        return true;
    }

    public static void startBindForResult(Activity activity, int requestCode, String loginFromType) {
        Intent intent = new Intent(activity, BindActivity.class);
        intent.putExtra("loginfromtype", loginFromType);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startBind(Context context, String loginFromType) {
        Intent intent = new Intent(context, BindActivity.class);
        // setFlags replaces any existing flags with NEW_TASK, which a non-Activity context needs
        // to start the page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("loginfromtype", loginFromType);
        context.startActivity(intent);
    }

    /**
     * True when the user is logged in. Otherwise the login page opens for result under requestCode (when online) and
     * the caller waits for it.
     */
    public static boolean checkLogin(Activity activity, int requestCode, String loginFromType) {
        if (AppPreferences.getInstance().isLoggedIn()) {
            return true;
        }
        // The result is ignored: when the user is not logged in this returns false even when
        // offline, where only the network toast appears.
        startLikeLoginForResult(activity, requestCode, loginFromType);
        return false;
    }

    /**
     * Whether the user must verify a phone number before publishing: no phone is bound to the account yet.
     */
    public static boolean needVerify() {
        AfUserInfo userInfo = CacheManager.getInstance().getUserInfo();
        // A missing cached user also counts as needing verification.
        return userInfo == null || TextUtils.isEmpty(userInfo.phone);
    }

    /**
     * Opens the phone check page that binds a phone (the same launch as the profile editor's phone row).
     */
    public static void startVerify(Activity activity, int requestCode, String loginFromType) {
        PhoneCheckActivity.start(activity, requestCode, 2);
    }
}
