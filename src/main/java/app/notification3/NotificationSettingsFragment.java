/*
 * Shows one switch per push notification type, plus an autoplay-on-Wi-Fi preference, and keeps
 * them in step with NoticesManager and AppPreferences. onCreateView binds every switch to its
 * handler, registers for SyncManager's notice settings result, and then fills the switches from
 * the stored values. Each notice switch leads into saveNoticeState, which records the new value in
 * NoticesManager. Once the config is synced, saveNoticeState also calls
 * SyncManager.updatePushSettingsSilently. The autoplay switch only writes a preference key. The
 * permanent row is hidden when CommonUtils reports no support for it.
 */
package app.notification3;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tn.lib.view.SwitchButton;
import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.ui.BaseSwipeBackFragment;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.main.tab.notification.NoticePermanentControl;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.AppPreferences;

public class NotificationSettingsFragment extends BaseSwipeBackFragment {


    private SwitchButton messageSwitch;
    private SwitchButton permanentSwitch;

    private SwitchButton likeSwitch;
    private SwitchButton commentSwitch;
    private SwitchButton followerSwitch;
    private SwitchButton atMeSwitch;
    private SwitchButton videoPostSwitch;
    private SwitchButton duetSwitch;
    private SwitchButton autoPlayWifiSwitch;
    /**
     * Last known autoplay value, set from preferences in refreshSwitches and from the switch in
     * onAutoPlayWifiChanged.
     */
    private boolean autoPlayWifi;

    private Handler updateHandler = null;
    private Runnable updateRunnable = null;

    /**
     * Reads every notice type's flag through getServePush2, and the autoplay preference, and sets
     * each switch to match. It dereferences every switch field, so bindSwitches must have run
     * first.
     */
    private void refreshSwitches() {
        NoticesManager manager = NoticesManager.getInstance();
        messageSwitch.setChecked(manager.getServePush2(NoticeInfo.NoticeType.MESSAGE));
        // The MESSAGE flag is copied into AppPreferences, as saveNoticeState does, so after a
        // refresh the preference equals the manager's value.
        AppPreferences.getInstance().setNotificationMessageEnabled(manager.getServePush2(NoticeInfo.NoticeType.MESSAGE));
        likeSwitch.setChecked(manager.getServePush2(NoticeInfo.NoticeType.LIKE));
        commentSwitch.setChecked(manager.getServePush2(NoticeInfo.NoticeType.COMMENTS));
        followerSwitch.setChecked(manager.getServePush2(NoticeInfo.NoticeType.FOLLOWER));
        videoPostSwitch.setChecked(manager.getServePush2(NoticeInfo.NoticeType.VIDEO_POST));
        duetSwitch.setChecked(manager.getServePush2(NoticeInfo.NoticeType.DUET));
        atMeSwitch.setChecked(manager.getServePush2(NoticeInfo.NoticeType.AT_ME));
        // This is the same key that onAutoPlayWifiChanged writes; with no stored value, autoplay
        // counts as on.
        autoPlayWifi = AppPreferences.getInstance().getBoolean("generalautoplaywifi", true);
        autoPlayWifiSwitch.setChecked(autoPlayWifi);
        permanentSwitch.setChecked(manager.getServePush2(NoticeInfo.NoticeType.PERMANENT));
    }

    private void bindSwitches(View view) {
        final View permanentView = view.findViewById(R.id.lyt_permanent);
        // The permanent row may be absent from the layout; when it is present, it is visible only
        // if permanent notices are supported.
        if (permanentView != null) {
            if (CommonUtils.isPermanentNoticeSupported()) {
                permanentView.setVisibility(View.VISIBLE);
            } else {
                permanentView.setVisibility(View.GONE);
            }
        }
        // Unlike the permanent row, these switch lookups are used without a null check, so the
        // layout must contain every one of these ids.
        messageSwitch = (SwitchButton) view.findViewById(R.id.message_on_off);
        messageSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> onMessageChanged(switchButton, isChecked));

        permanentSwitch = view.findViewById(R.id.permanent_on_off);
        permanentSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> onPermanentChanged(switchButton, isChecked));
        likeSwitch = (SwitchButton) view.findViewById(R.id.like_on_off);
        likeSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> onLikeChanged(switchButton, isChecked));
        commentSwitch = (SwitchButton) view.findViewById(R.id.comments_on_off);
        commentSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> onCommentsChanged(switchButton, isChecked));
        followerSwitch = (SwitchButton) view.findViewById(R.id.follower_on_off);
        followerSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> onFollowerChanged(switchButton, isChecked));
        videoPostSwitch = (SwitchButton) view.findViewById(R.id.video_post_on_off);
        videoPostSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> onVideoPostChanged(switchButton, isChecked));
        duetSwitch = (SwitchButton) view.findViewById(R.id.duet_on_off);
        duetSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> onDuetChanged(switchButton, isChecked));
        atMeSwitch = (SwitchButton) view.findViewById(R.id.at_me_on_off);
        atMeSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> onAtMeChanged(switchButton, isChecked));
        autoPlayWifiSwitch = (SwitchButton) view.findViewById(R.id.autoplay_wifi_switch_on_off);
        autoPlayWifiSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> onAutoPlayWifiChanged(switchButton, isChecked));
    }

    /**
     * The switches are redrawn only when status is true and getActivity() is non-null.
     */
    private void onNoticeConfigChanged(Boolean status) {
        // A null activity means the fragment is no longer attached, so its views are left alone.
        if (status && getActivity() != null) {
            refreshSwitches();
        }
    }

    private void onAutoPlayWifiChanged(SwitchButton view, boolean isChecked) {
        // Only the local preference and the field change; autoplay never goes through
        // NoticesManager or SyncManager.
        AppPreferences.getInstance().putBoolean("generalautoplaywifi", isChecked);
        autoPlayWifi = isChecked;
        LogUtils.infoWithTag("NotificationFragment",
                "------atme------------OnCheckedChangeListener--------------------------" + isChecked);

    }

    /**
     * Example: turning LIKE off while it is stored as on calls setServePush2(LIKE, false), then
     * updatePushSettingsSilently if the config is synced. If the config is not yet synced, the
     * local value still changes but no update call is made.
     */
    private void saveNoticeState(final NoticeInfo.NoticeType type, boolean enabled) {
        // An unchanged value writes nothing. So if a programmatic setChecked in refreshSwitches
        // fires a listener with the stored value, it stops here.
        if (enabled == NoticesManager.getInstance().getServePush2(type)) {
            LogUtils.infoWithTag("NotificationFragment", "state is not updated");
            return;
        }
        NoticesManager.getInstance().setServePush2(type, enabled);
        // MESSAGE is mirrored into AppPreferences before the sync check, so the preference follows
        // the switch even when no update is sent.
        if (type == NoticeInfo.NoticeType.MESSAGE) {
            AppPreferences.getInstance().setNotificationMessageEnabled(enabled);
        }
        if (!NoticesManager.getInstance().isConfigSynced()) {
            LogUtils.infoWithTag("NotificationFragment", "NoticePushConf does not need update");
            return;
        }
        // NoticePermanentControl hears about a PERMANENT change only on the synced path.
        if (type == NoticeInfo.NoticeType.PERMANENT) {
            NoticePermanentControl.getInstance().setPermanentEnabled(enabled);
        }
        if (updateHandler == null) {
            updateHandler = new Handler();
        }
        SyncManager.getInstance().updatePushSettingsSilently();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_settings_layout, container, false);
        // Order matters: bindSwitches fills the fields that refreshSwitches and the registered
        // callback read, and the listeners are attached before the first values are set.
        bindSwitches(view);
        registerConfigListener();
        refreshSwitches();
        // The inflated view is returned wrapped by attachToSwipeBack.
        return attachToSwipeBack(view);
    }

    private void registerConfigListener() {
        // onNoticeConfigChanged receives SyncManager's notice settings status; a true status
        // redraws the switches from the current values.
        SyncManager.getInstance().getNoticePushSettings(status -> onNoticeConfigChanged(status));
    }

    /**
     * Each of these handlers only maps its switch to one NoticeType for saveNoticeState; the
     * SwitchButton argument is not read.
     */
    private void onMessageChanged(SwitchButton view, boolean isChecked) {
        saveNoticeState(NoticeInfo.NoticeType.MESSAGE, isChecked);
    }

    private void onPermanentChanged(SwitchButton view, boolean isChecked) {
        saveNoticeState(NoticeInfo.NoticeType.PERMANENT, isChecked);
    }

    private void onLikeChanged(SwitchButton view, boolean isChecked) {
        saveNoticeState(NoticeInfo.NoticeType.LIKE, isChecked);
    }

    private void onCommentsChanged(SwitchButton view, boolean isChecked) {
        saveNoticeState(NoticeInfo.NoticeType.COMMENTS, isChecked);
    }

    private void onFollowerChanged(SwitchButton view, boolean isChecked) {
        saveNoticeState(NoticeInfo.NoticeType.FOLLOWER, isChecked);
    }

    private void onVideoPostChanged(SwitchButton view, boolean isChecked) {
        saveNoticeState(NoticeInfo.NoticeType.VIDEO_POST, isChecked);
    }

    private void onDuetChanged(SwitchButton view, boolean isChecked) {
        saveNoticeState(NoticeInfo.NoticeType.DUET, isChecked);
    }

    private void onAtMeChanged(SwitchButton view, boolean isChecked) {
        saveNoticeState(NoticeInfo.NoticeType.AT_ME, isChecked);
    }

    /**
     * No arguments are set; all state is read from NoticesManager and AppPreferences when the view
     * is created.
     */
    public static NotificationSettingsFragment newInstance() {
        return new NotificationSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    @Override
    public String getClsName() {
        // Returns the same name this class uses as its log tag, not the class name.
        return "NotificationFragment";
    }

    @Override
    public int getPageId() {
        return 25;
    }

}
