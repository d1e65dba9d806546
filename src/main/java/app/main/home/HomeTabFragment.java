/*
 * Hosts the home screen's tab strip and its following, explore, nearby and popular content
 * fragments, switching between them either through a ViewPager or through show/hide fragment
 * transactions. A floating ad and a one-time index ad dialog are managed on top. Tab order comes
 * from TabHomeManager's server list when it has one, otherwise from the static index fields, which
 * buildTabFragmentMap overwrites and which every instance therefore shares. The real setup waits
 * for markLazyInitDone, which restores saved state, builds views, fragments and tabs, shows the
 * float ad and schedules an index-ad attempt. Ad progress is a set of boolean flags that EventBus
 * handlers, the presenter callback onAdInfo and onActivityResult change, and that saveState and
 * restoreState carry across recreation.
 */
package app.main.home;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.tn.incentives.IncentivesManager;
import com.tn.incentives.bean.TaskStatusBean;
import com.tn.libad.config.room.AdConfigData;
import com.tn.libad.impl.pdb.bean.PdbAssets;
import com.tn.libad.impl.pdb.bean.PdbImg;
import com.tn.libad.impl.pdb.bean.PdbOtherData;
import com.tn.libad.impl.pdb.room.PdbAdInfo;
import com.tn.module.syritro.api.ISyriTroProvider;
import com.tn.module.video.api.IPopularProvider;
import com.talriza.chat.R;
import com.talriza.chat.ad.actioncenter.PopularTaskCenterHelper;
import com.talriza.chat.ad.room.AdInfo;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.discover.SearchFragment;
import com.talriza.chat.discover.explore.activity.HomeSearchActivity;
import com.talriza.chat.discover.nearby.NearbyFragment;
import com.talriza.chat.discover.tab.TabHomeManager;
import com.talriza.chat.discover.tab.bean.HomeTabBean;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.main.tab.MainTabFragment;
import com.talriza.chat.main.tab.guide.MainTabGuideHolder;
import com.talriza.chat.main.tab.home.protocol.impl.HomeListPresenter;
import com.talriza.chat.message.DeepLinkParser;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.recommend.popular.helper.NewFeaturePreferenceUtils;
import com.talriza.chat.room.ad.AdConfigHelper;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.widget.NViewPager;

import app.video.player.VideoListCallback;
import app.video.player.PlaybackListener;

import app.following2.FollowListFragment;
import app.data.model.ActiveFlag;
import app.data.model.FlagHolder;
import app.data.model.HashtagTouchState;
import app.data.model.LoadFlag;
import app.data.model.MuteFlag;
import app.data.model.MvVideoItem;
import app.data.model.PageResetEvent;
import app.data.model.PauseFlag;
import app.data.model.ScrollFlag;
import app.data.model.VisibilityFlag;
import app.util2.AndroidUtils;
import executor.AppExecutors;
import testing.MonkeyDetector;
import adconfig.AdConfigHolder;
import popup.AdRequestHelper;
import navigation.PageRouter;
import de.greenrobot.event.EventBus;
import callback2.ReadyCallback;
import ads.AdInfoCallback;
import logging.Logger2;
import app.base.page.BasePresenterFragment;
import mvp.ViewPagerFlags;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HomeTabFragment extends BasePresenterFragment<AdInfoCallback, HomeListPresenter> implements AdInfoCallback, TabLayout.OnTabSelectedListener, ReadyCallback {
    /**
     * Positions used when TabHomeManager has no server tabs. buildTabFragmentMap overwrites them
     * with positions from the server list, and because they are static the new values are shared
     * by every instance and stay set after this fragment is gone.
     */
    private static int followingTabIndex = 0;
    private static int exploreTabIndex= 1;
    private static int nearbyTabIndex = 2;
    /**
     * The default 3 puts popular last in the static layout. It is also the fallback start tab in
     * resolveStartTabIndex and the only tab on which updateFloatAd shows the float ad.
     */
    public static int popularTabIndex = 3;
    /**
     * Set in initFragments when the arguments carry a non-empty "resourecebvideoid"; while true,
     * resolveStartTabIndex always starts on the popular tab.
     */
    private boolean openedFromVideoResource;
    private TabLayout tabLayout;
    private NViewPager viewPager;
    /**
     * Fragments in tab order: index i is both the TabLayout position and the pager page, which
     * selectTab, updateTabStyle and onTabSelected rely on when they look a fragment up by
     * position.
     */
    private ArrayList<Fragment> tabFragments;
    private List<String> tabTitles;
    TabPagerAdapter pagerAdapter;
    private FollowListFragment followingFragment;
    private SearchFragment searchFragment;
    private VideoListCallback popularFragment;
    private NearbyFragment nearbyFragment;
    private ImageView floatAdImage;
    private View floatAdView;
    private TextView floatAdText;
    private View floatAdClose;
    private View rootView;
    private AnimationDrawable loadingAnimation = null;
    /**
     * -1 means no tab chosen yet, in which case resolveStartTabIndex falls back to
     * popularTabIndex; restoreState and initFragments may preset it before the tabs are built.
     */
    private int currentTabPosition = -1;
    private Handler refreshHandler = null;
    private AdInfoViewModel adViewModel;
    /**
     * Ad currently shown in the float slot. While it is null, callers pass true to updateFloatAd,
     * which then asks adViewModel for a new ad instead of redrawing this one; saveState clears it
     * after writing it out.
     */
    private PdbAdInfo floatAdInfo;
    private PdbAdInfo savedAdInfo;
    /**
     * Mirrors FlagHolder.enabled from the event bus; while true, showIndexAdIfReady drops any
     * index ad it receives.
     */
    private boolean adPaused;
    /**
     * Set when the index ad dialog returns with request code 10; from then on tryShowIndexAd only
     * records pendingRefresh and never reaches the presenter.
     */
    private boolean adSkipRequested;
    /**
     * Insertion-ordered title-to-fragment map, so iterating its keys gives tab order in dynamic
     * mode. A title repeated in the server list keeps its first position and takes the later
     * fragment, leaving one entry fewer than list entries.
     */
    private LinkedHashMap<String, Fragment> tabFragmentMap = new LinkedHashMap<>();
    private ImageView tabIcon;
    private PageRouter recordClickHelper;
    private View topAnchorView;
    /**
     * Set when the index ad dialog is opened and never reset in this class, so the dialog appears
     * at most once per instance.
     */
    private boolean indexAdShowing;
    private MainTabActivity mainActivity;
    /**
     * Set by the close button and saved as AD_STATE_1; once true, updateFloatAd returns at once
     * for this instance and for any instance restored from its state.
     */
    private boolean floatAdDismissed;
    /**
     * Copy of ActiveFlag.active. While true, float ad updates are parked in floatAdPending instead
     * of being drawn.
     */
    private boolean homeVisibleFlag = false;
    /**
     * Records an index-ad attempt that could not run yet. trackPageView, onAdFlowFinished and the
     * delayed handler message clear it and retry through scheduleAdRefresh or tryShowIndexAd.
     */
    private boolean pendingRefresh;
    /**
     * Set when a float ad config update arrives, or the float view was visible, while ActiveFlag
     * is active; the ActiveFlag handler replays updateFloatAd when the flag turns inactive.
     */
    private boolean floatAdPending = false;
    private FragmentManager fragmentManager;
    /**
     * While true, showIndexAdIfReady defers the index ad into pendingRefresh; only
     * onAdFlowFinished resets it.
     */
    private boolean adLoadingFlag = false;
    private boolean adRequesting;
    private IPopularProvider popularProvider;
    private ISyriTroProvider syriTroProvider;
    /**
     * Tab chosen by setupTabs at start; the page-scroll listener uses it as the base when it
     * computes the expected scroll offset.
     */
    private int startTabIndex;
    /**
     * Bundle received in onCreateContentView, kept because restoreState runs later in
     * markLazyInitDone once the view exists.
     */
    private Bundle savedState;
    private LinearLayout tabBarLayout;
    private TextView tabTitleView;
    private int screenWidth;
    private ImageView tabRedDot;
    private PopularTaskCenterHelper popularTaskCenter;

    /**
     * Asks the presenter for the index ad only while this fragment is resumed, visible to the user
     * and not hidden, and no skip is recorded. Otherwise it records pendingRefresh so that a later
     * page view or the end of the ad flow retries through scheduleAdRefresh. The presenter's
     * answer comes back through onAdInfo.
     */
    private void tryShowIndexAd() {
        if (adSkipRequested || !getUserVisibleHint() || !isResumed() || isHidden()) {
            pendingRefresh = true;
            return;
        }
        pendingRefresh = false;
        presenter.loadAd();
    }

    /**
     * Shows, restores or requests the float ad, only on the popular tab and only when it has not
     * been dismissed and canReportPv allows it. Callers pass floatAdInfo == null as immediate:
     * true asks adViewModel to load an ad, whose LiveData then feeds showFloatAd, while false
     * redraws the cached floatAdInfo. A missing INDEX_FLOAT config, or one with enableFlag 0,
     * hides the view instead.
     */
    private void updateFloatAd(boolean immediate) {
        if (floatAdDismissed || !canReportPv()) {
            return;
        }
        if (getCurrentTabPosition() != popularTabIndex) {
            return;
        }

        AdConfigData adConfig = AdConfigHelper.getInstance().getAdConfig("INDEX_FLOAT");
        if (adConfig == null || adConfig.getEnableFlag() == 0) {
            hideFloatAd();
            return;
        }
        // Only hideFloatAdView sets INVISIBLE, so an INVISIBLE view still holds the current ad and
        // becomes visible again without another onAdShown report.
        if (floatAdView != null && floatAdView.getVisibility() == View.INVISIBLE) {
            floatAdView.setVisibility(View.VISIBLE);
            return;
        }
        if (currentTabPosition != popularTabIndex) {
            return;
        }
        if (immediate) {
            adViewModel.loadAd();
        } else {
            showFloatAd(floatAdInfo);
        }
    }

    /**
     * Opens the index ad dialog for an ad delivered through onAdInfo. It does nothing for a null
     * ad, once the dialog has been shown, while FlagHolder pauses ads, or when
     * isPopularFeatureEnabled is true; while adLoadingFlag is set it defers through pendingRefresh
     * instead.
     */
    private void showIndexAdIfReady(PdbAdInfo pdbAdInfo) {
        if (pdbAdInfo == null || indexAdShowing || adPaused || isPopularFeatureEnabled()) {
            return;
        }
        if (adLoadingFlag) {
            pendingRefresh = true;
            return;
        }
        indexAdShowing = true;
        adRequesting = true;
        notifyPageSelected();
        // Passes 10, the same value onActivityResult checks to clear adRequesting and set
        // adSkipRequested.
        AdRequestHelper.show(getFragmentManager(), false, pdbAdInfo, 10, this);
    }

    /**
     * True when the local popular type is 1 or 2 and either the stickers guide has not been shown
     * or the preference helper reports it is initialized; a true result suppresses the index ad.
     */
    private boolean isPopularFeatureEnabled() {
        return (!NewFeaturePreferenceUtils.Companion.getInstance().isStickersGuideShown() || NewFeaturePreferenceUtils.Companion.getInstance().isInitialized())
                && (HttpTimeOutConfig.getInstance().getLocalPopularType() == 1 || HttpTimeOutConfig.getInstance().getLocalPopularType() == 2);
    }

    /**
     * Reads back what saveState wrote. A stored position is read as a static-layout index and
     * remapped by resolveTabIndex into the current server list, and each ad flag is read with
     * false as its default when the key is absent.
     */
    private void restoreState(Bundle outState) {
        if (outState != null) {
            int position = outState.getInt("lastpostion", -1);
            if (position >= 0) {
                currentTabPosition = position;
                currentTabPosition = resolveTabIndex(currentTabPosition);
            }
            floatAdDismissed = outState.getBoolean("AD_STATE_1");
            homeVisibleFlag = outState.getBoolean("AD_STATE_2");
            floatAdPending = outState.getBoolean("AD_STATE_3");
            adLoadingFlag = outState.getBoolean("AD_STATE_4");
            pendingRefresh = outState.getBoolean("AD_STATE_5");
            adRequesting = outState.getBoolean("AD_STATE_6");
            adPaused = outState.getBoolean("AD_STATE_7");
            adSkipRequested = outState.getBoolean("AD_STATE_8");
            Serializable savedAd = outState.getSerializable("AD_STATE_9");
            if (savedAd instanceof AdInfo) {
                savedAdInfo = (PdbAdInfo) savedAd;
            }
            Serializable floatAd =outState.getSerializable("AD_STATE_10");
            if (floatAd instanceof AdInfo) {
                floatAdInfo = (PdbAdInfo) floatAd;
            }
        }
    }

    /**
     * Renders the float ad from the first asset that has an image. URLs ending in .gif or
     * containing .gif? go through Glide as an animated GIF from the local file; any other image is
     * decoded from the local file into a bitmap. An impression goes to AdConfigHelper only when
     * adInfo is a different object from floatAdInfo, so repeated redraws of the same ad count
     * once.
     */
    private void showFloatAd(PdbAdInfo adInfo) {

        if (adInfo == null) {
            return;
        }
        // imageRef ends as the first non-null image, or null when no asset has one, in which case
        // floatAdImage keeps whatever it showed before.
        PdbImg imageRef = null;
        List<PdbAssets> assets = adInfo.getAssets();
        if (assets != null && !assets.isEmpty()) {
            for (PdbAssets asset : assets) {
                imageRef = asset.getImg();
                if (imageRef != null) {
                    break;
                }
            }
        }

        if (imageRef != null) {
            String url = imageRef.getUrl();
            if (url != null && (url.endsWith(".gif") || url.contains(".gif?"))) {
                GlideHelper.getRequestManager(floatAdImage)
                        .asGif()
                        .load(imageRef.getLocalFile())
                        .into(floatAdImage);

            } else {
                // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                // decoded, which leaves the image view empty.
                final Bitmap bitmap = BitmapFactory.decodeFile(imageRef.getLocalFile());
                floatAdImage.setImageBitmap(bitmap);
            }
        }
        if (floatAdInfo == null || floatAdInfo != adInfo) {
            AdConfigHelper.getInstance().onAdShown(getContext(), adInfo, "INDEX_FLOAT");
        }
        floatAdInfo = adInfo;
        floatAdImage.setVisibility(View.VISIBLE);
        floatAdView.setVisibility(View.VISIBLE);

        String adContent = getFloatAdText(adInfo);

        // Both start GONE so that an ad without text does not keep the text row and close button
        // left by a previous ad; they reappear only when getFloatAdText returns non-empty text.
        floatAdClose.setVisibility(View.GONE);
        floatAdText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(adContent)) {
            floatAdText.setText(adContent);
            floatAdText.setVisibility(View.VISIBLE);
            floatAdClose.setVisibility(View.VISIBLE);
        }

        // Rebound on every call so that a click always reaches the ad now shown rather than an
        // earlier one.
        floatAdImage.setOnClickListener(v -> onFloatAdClicked(adInfo, v));
    }

    /**
     * Writes the tab position and every ad flag under the keys restoreState reads, plus
     * flag_has_save. Both ad references are nulled afterwards, so after a save the next
     * updateFloatAd call is made with true and requests a fresh float ad.
     */
    private void saveState(Bundle outState) {
        if (outState != null) {
            outState.putInt("lastpostion", currentTabPosition);
            outState.putBoolean("AD_STATE_1", floatAdDismissed);
            outState.putBoolean("AD_STATE_2", homeVisibleFlag);
            outState.putBoolean("AD_STATE_3", floatAdPending);
            outState.putBoolean("AD_STATE_4", adLoadingFlag);
            outState.putBoolean("AD_STATE_5", pendingRefresh);
            outState.putBoolean("AD_STATE_6", adRequesting);
            outState.putBoolean("AD_STATE_7", adPaused);
            outState.putBoolean("AD_STATE_8", adSkipRequested);
            outState.putSerializable("AD_STATE_9", savedAdInfo);
            outState.putSerializable("AD_STATE_10", floatAdInfo);
            outState.putBoolean("flag_has_save", true);
            savedAdInfo = null;
            floatAdInfo = null;
        }
    }

    /**
     * Used when the INDEX_FLOAT config is missing or disabled: sets GONE, which updateFloatAd will
     * not undo, unlike the INVISIBLE from hideFloatAdView, and reports the dismissal.
     */
    private void hideFloatAd() {
        floatAdView.setVisibility(View.GONE);
        AdConfigHelper.getInstance().onAdDismissed(floatAdInfo);
    }

    /**
     * Reads previousIndex as a static-layout position (0 following, 1 explore, 2 nearby, 3
     * popular) and finds that kind in the server list; any other value, including -1, maps to
     * popular, and a kind missing from the list maps to 0. Example: stored 3 with a list of
     * popular, following, explore gives findTabIndex("popular") = 0. Without server tabs the index
     * is returned unchanged.
     */
    private int resolveTabIndex(int previousIndex) {
        if (!isDynamicTabs()) {
            return previousIndex;
        }
        int index;
        if (previousIndex == 0) {
            index = findTabIndex("following");
        } else if (previousIndex == 1) {
            index = findTabIndex("explore");
        } else if (previousIndex == 2) {
            index = findTabIndex("nearby");
        } else if (previousIndex == 3) {
            index = findTabIndex("popular");
        } else {
            index = findTabIndex("popular");
        }

        if (index != -1) {
            return index;
        } else {
            return 0;
        }
    }

    /**
     * Restyles labels when a tab is selected or unselected. On selection, the custom header view
     * turns bold cl32 only when the selected fragment is the following list and normal cl33
     * otherwise. Labels are fetched reflectively through getTabTextView, and any exception inside
     * the try block is swallowed, which can leave styles partly applied.
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean selected) {
        int index = tab.getPosition();
        Fragment fragment = getTabFragments().get(index);

        if (selected) {
            if (fragment instanceof FollowListFragment) {
                tabTitleView.setTextColor(getResources().getColor(R.color.cl32));
                tabTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                unhighlightExploreTab();
                unhighlightNearbyTab();
            } else {
                tabTitleView.setTextColor(getResources().getColor(R.color.cl33));
                tabTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }

        try {
            TextView label = getTabTextView(tab);
            if (selected) {
                if (label != null) {
                    label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            } else {
                if (label != null) {
                    label.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    label.setTextColor(getResources().getColor(R.color.cl33));
                }
            }

            // Selecting popular adds the same shadow to this label, the header and the explore and
            // nearby labels, and dims explore and nearby to white_70_p in normal weight.
            if (fragment instanceof VideoListCallback && selected) {
                // popular tab: text | shadow
                TextView exploreTxt;
                if(label != null) {
                    label.setShadowLayer(3.0f, 0, 1.0f, Color.parseColor("#80000000"));
                }
                if(tabTitleView != null) {
                    tabTitleView.setShadowLayer(3.0f, 0, 1.0f, Color.parseColor("#80000000"));
                }
                exploreTxt = findTabTextView("explore");
                if(exploreTxt != null) {
                    exploreTxt.setTextColor(getResources().getColor(R.color.white_70_p));
                    exploreTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    exploreTxt.setShadowLayer(3.0f, 0, 1.0f, Color.parseColor("#80000000"));
                }
                TextView nearbyTxt  = findTabTextView("nearby");
                if(nearbyTxt != null) {
                    nearbyTxt.setTextColor(getResources().getColor(R.color.white_70_p));
                    nearbyTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    nearbyTxt.setShadowLayer(3.0f, 0, 1.0f, Color.parseColor("#80000000"));
                }
            } else {
                // Reached on deselection of any tab or selection of a non-popular tab: the shadow
                // is cleared, and the selected kind's label is set (explore or nearby to cl32,
                // popular to cl33) while the sibling among explore and nearby is reset.
                if(label != null) {
                    label.setShadowLayer(0.0f, 0, 0.0f, Color.parseColor("#80000000"));
                }
                if(fragment instanceof SearchFragment) {
                    TextView exploreTxt = findTabTextView("explore");
                    if(exploreTxt != null) {
                        exploreTxt.setShadowLayer(0.0f, 0, 0.0f, Color.parseColor("#80000000"));
                        exploreTxt.setTextColor(getResources().getColor(R.color.cl32));
                    }
                    unhighlightNearbyTab();
                } else if(fragment instanceof NearbyFragment) {
                    TextView nearby = findTabTextView("nearby");
                    if(nearby != null) {
                        nearby.setShadowLayer(0.0f, 0, 0.0f, Color.parseColor("#80000000"));
                        nearby.setTextColor(getResources().getColor(R.color.cl32));
                    }
                    unhighlightExploreTab();
                } else if (fragment instanceof VideoListCallback){
                    TextView tvPopularTab = findTabTextView("popular");
                    if(tvPopularTab != null) {
                        tvPopularTab.setShadowLayer(0.0f, 0, 0.0f, Color.parseColor("#80000000"));
                        tvPopularTab.setTextColor(getResources().getColor(R.color.cl33));
                    }
                }
                if(tabTitleView != null) {
                    tabTitleView.setShadowLayer(0.0f, 0, 0.0f, Color.parseColor("#80000000"));
                }

            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Follows the same ViewPagerFlags switch that setupContent used, so it drives whichever of
     * pager or fragment container was built; pager changes are made without animation.
     */
    private void setPagerItem(int index) {
        if (ViewPagerFlags.isViewPagerEnabled()) {
            viewPager.setCurrentItem(index, false);
        } else {
            selectFragmentAt(index);
        }
    }

    /**
     * Returns the value of the first asset that carries data, which may itself be empty or null;
     * returns null when the list is null, empty or has no data at all.
     */
    private String getFloatAdText(PdbAdInfo adInfo) {

        List<PdbAssets> assets = adInfo.getAssets();
        if (assets != null && !assets.isEmpty()) {
            for (PdbAssets asset : assets) {
                PdbOtherData data = asset.getData();
                if (data != null) {
                    return data.getValue();
                }
            }
        }
        return null;
    }

    private void unhighlightNearbyTab() {
        TextView nearbyTxt  = findTabTextView("nearby");
        if(nearbyTxt != null) {
            nearbyTxt .setTextColor(getResources().getColor(R.color.cl33));
            nearbyTxt .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            nearbyTxt .setShadowLayer(0.0f, 0, 0.0f, Color.parseColor("#80000000"));
        }
    }

    /**
     * Maps a tab kind to its position, from the server list when present and otherwise from the
     * static index fields, then returns that tab's label. An unknown name gives -1 and null; a
     * position beyond the tab count makes getTabAt return null, which getTabTextView turns into
     * null.
     */
    private TextView findTabTextView(String tabName) {
        int index = -1;
        if (TabHomeManager.getInstance().hasHomeTabs()) {
            List<HomeTabBean> homeTabs = TabHomeManager.getInstance().getHomeTabs();
            for (int i = 0; i < homeTabs.size(); i++) {
                HomeTabBean bean = homeTabs.get(i);
                if (TextUtils.equals(tabName, bean.getTab())) {
                    index = i;
                    break;
                }
            }
        } else {
            if (TextUtils.equals(tabName, "following")) {
                index = followingTabIndex;
            } else if (TextUtils.equals(tabName, "nearby")) {
                index = nearbyTabIndex;
            } else if (TextUtils.equals(tabName, "explore")) {
                index = exploreTabIndex;
            } else if (TextUtils.equals(tabName, "popular")) {
                index = popularTabIndex;
            }

        }
        if (index != -1) {
            return getTabTextView(tabLayout.getTabAt(index));
        }
        return null;
    }

    /**
     * Relies on the Material TabLayout internals keeping a Tab field named view and a TabView
     * field named textView. If either lookup fails, the stack trace is printed and null is
     * returned, so every caller checks for null and skips its styling.
     */
    private TextView getTabTextView(TabLayout.Tab tab) {
        if (tab == null) {
            return null;
        }
        try {
            // the tab's label is not exposed, so it is read reflectively
            Field viewField = tab.getClass().getDeclaredField("view");
            viewField.setAccessible(true);
            View tabView = (View) viewField.get(tab);
            if (tabView == null) {
                return null;
            }
            Field textField = tabView.getClass().getDeclaredField("textView");
            textField.setAccessible(true);
            return (TextView) textField.get(tabView);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fragments come first because initViewPager hands tabFragments to the adapter; setupTabs runs
     * last since it selects the start tab and moves the pager.
     */
    private void setupContent(View view) {
        initFragments();
        if (ViewPagerFlags.isViewPagerEnabled()) {
            initViewPager(view);
        } else {
            showFragmentContainer(view);
        }
        setupTabs();
    }

    /**
     * Example: launched with a resource video id gives popular; a restored position of 1 gives 1;
     * nothing stored (-1) gives popularTabIndex.
     */
    private int resolveStartTabIndex() {
        if (openedFromVideoResource) {
            return popularTabIndex;
        }
        return currentTabPosition >= 0 ? currentTabPosition : popularTabIndex;
    }

    /**
     * Shows the fragment at index and hides the one at currentTabPosition unless it is the same.
     * onTabSelected updates currentTabPosition only after this call, so here it still names the
     * tab being left.
     */
    private void selectFragmentAt(int index) {
        Fragment toShow = tabFragments.get(index);
        Fragment toHide = null;
        if (currentTabPosition >= 0 && currentTabPosition != index) {
            toHide = tabFragments.get(currentTabPosition);
        }
        switchFragment(toShow, toHide, index);
    }

    /**
     * Fragments already hosted by the FragmentManager are picked up by type, so existing instances
     * are reused and only the missing ones are created. Creating the popular fragment also reads
     * "lastpostion" and "resourecebvideoid" from the getArguments() bundle.
     */
    private void initFragments() {
        popularProvider = ARouter.getInstance().navigation(IPopularProvider.class);
        syriTroProvider = ARouter.getInstance().navigation(ISyriTroProvider.class);
        if (popularProvider != null) {
            AppExecutors.getInstance().getDefaultExecutor().execute(() -> noOp());
        }
        if (tabFragments == null) {
            tabFragments = new ArrayList<>();
        }
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }

        List<Fragment> hostedFragments = fragmentManager.getFragments();
        for (Fragment fragment : hostedFragments) {
            if (fragment instanceof FollowListFragment) {
                followingFragment = (FollowListFragment) fragment;
            } else if (fragment instanceof SearchFragment) {
                searchFragment = (SearchFragment) fragment;
            } else if (fragment instanceof VideoListCallback) {
                popularFragment = (VideoListCallback) fragment;
            } else if (fragment instanceof NearbyFragment) {
                nearbyFragment = (NearbyFragment) fragment;
            }
        }
        if (followingFragment == null) {
            followingFragment = new FollowListFragment();
        }
        // Arguments are read only when the popular fragment has to be created; an instance picked
        // up from the FragmentManager keeps its own. The stored lastpostion falls back to the
        // current position and is remapped by resolveTabIndex. newInstance always sets a bundle,
        // so a fragment built through it takes this path.
        if (popularFragment == null) {
            openedFromVideoResource = false;
            Bundle args = getArguments();
            if (args != null) {
                int previous = currentTabPosition;
                currentTabPosition = args.getInt("lastpostion", previous);
                currentTabPosition = resolveTabIndex(currentTabPosition);
                popularFragment = popularProvider.createFragment(args);
                openedFromVideoResource = !TextUtils.isEmpty(args.getString("resourecebvideoid"));
            }
        }
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
            Bundle searchArgs = getArguments();
            if (searchArgs != null) {
                searchFragment.setArguments(searchArgs);
            }
        }
        if (nearbyFragment == null) {
            nearbyFragment = NearbyFragment.Companion.newInstance();
        }
        // Also reassigns the static tab indexes in dynamic mode. In static mode the fixed order
        // following, explore, nearby, popular matches the static indexes 0 to 3.
        buildTabFragmentMap();
        if (!isDynamicTabs()) {
            tabFragments.add(followingFragment);
            tabFragments.add(searchFragment);
            tabFragments.add(nearbyFragment);
            tabFragments.add((Fragment) popularFragment);
        } else {
            for (String title : tabFragmentMap.keySet()) {
                tabFragments.add(tabFragmentMap.get(title));
            }
        }
        // Registers the popular fragment's lifecycle with the guide holder, whose refresh
        // taskStatusObserver calls whenever a task status arrives.
        MainTabGuideHolder.INSTANCE.register(((Fragment) popularFragment).getLifecycle());
        popularFragment.setPlaybackListener(new PlaybackListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onVideoChanged(AfVideoInfo videoInfo) {
                if(mainActivity != null){
                    List<Fragment> fragmentList = mainActivity.getSupportFragmentManager().getFragments();
                    for(Fragment fragment : fragmentList){
                        if(fragment instanceof MainTabFragment){
                            MainTabFragment mainTabFragment = (MainTabFragment)fragment;
                            mainTabFragment.onPopularVideoChanged();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onProgress(long cur, long duration) {

            }

            @Override
            public void onEnd() {

            }
        });
        // getViewLifecycleOwner throws if no view exists, so this only works once the view has
        // been created; the observer is removed when that view is destroyed.
        IncentivesManager.INSTANCE.getTaskStatusLiveData().observe(getViewLifecycleOwner(), taskStatusObserver);
    }

    private void showFragmentContainer(View view) {
        FrameLayout container = view.findViewById(R.id.fragment_container);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Fragments are added once, tagged with their index, and afterwards only shown or hidden, so
     * their state survives switching. The max-lifecycle caps keep the shown fragment RESUMED and
     * the hidden one at STARTED, so only the visible tab is resumed. commitNowAllowingStateLoss
     * applies synchronously and does not throw after state is saved, though such a late change may
     * not be kept.
     */
    private void switchFragment(Fragment toShow, Fragment toHide, int index) {
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (toShow.isAdded()) {
            transaction.show(toShow);
            toShow.setUserVisibleHint(true);
        } else {
            transaction.add(R.id.fragment_container, toShow, "" + index);
        }

        //show
        transaction.setMaxLifecycle(toShow, Lifecycle.State.RESUMED);
        if (toHide != null && toHide.isAdded()) {
            transaction.hide(toHide);
            transaction.setMaxLifecycle(toHide, Lifecycle.State.STARTED);
            toHide.setUserVisibleHint(false);
        }

        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Chooses the start tab, registers this fragment as a tab listener and the pager listeners,
     * moves the pager, applies the status-bar and ad chrome for the start tab's kind, then styles
     * it through selectTab.
     */
    private void setupTabs() {
        final int startIndex = resolveStartTabIndex();
        startTabIndex = startIndex;

        tabLayout.addOnTabSelectedListener(this);
        setRedDotVisible(NoticesManager.getInstance().isFollowerNoticeEnabled());
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ViewPager reports 1 for dragging; each drag posts a PageResetEvent through
                // postPageReset.
                if (state == 1) {
                    postPageReset();
                } else if (state == 0 && viewPager != null) {
                    int item = viewPager.getCurrentItem();
                    if (viewPager.getScrollX() == (item - getStartTabIndex()) * screenWidth)
                        return;
                    viewPager.postDelayed(() -> restoreItem(item), 3);
                }
            }

            private void restoreItem(int item) {
                viewPager.setCurrentItem(item, false);
            }
        });

        viewPager.setCurrentItem(startIndex);
        updatePagerPosition(startIndex);

        // With server tabs the kind comes from the list entry at startIndex; get throws if
        // startIndex lies beyond the list.
        if (TabHomeManager.getInstance().hasHomeTabs()) {
            String tabName = TabHomeManager.getInstance().getHomeTabs().get(startIndex).getTab();

            if (tabName.equalsIgnoreCase("following")) {
                applyFollowingChrome();
            } else if (tabName.equalsIgnoreCase("nearby")) {
                applyNearbyChrome();
            } else if (tabName.equalsIgnoreCase("popular")) {
                applyPopularChrome();
            } else if (tabName.equalsIgnoreCase("explore")) {
                applyExploreChrome();
            }
            selectTab(tabLayout.getTabAt(startIndex), startIndex);

        } else {

            // The following and explore branches also cache the hosting MainTabActivity before
            // applying chrome, since those chrome methods read mainActivity.
            if (startIndex == followingTabIndex) {
                if (getActivity() instanceof MainTabActivity) {
                    mainActivity = (MainTabActivity) getActivity();
                }
                currentTabPosition = startIndex;
                applyFollowingChrome();

            } else if (startIndex == exploreTabIndex) {
                if (getActivity() instanceof MainTabActivity) {
                    mainActivity = (MainTabActivity) getActivity();
                }
                currentTabPosition = startIndex;
                applyExploreChrome();

            } else if (startIndex == nearbyTabIndex) {
                currentTabPosition = startIndex;
                applyNearbyChrome();

            } else if (startIndex == popularTabIndex) {
                currentTabPosition = startIndex;
                applyPopularChrome();
            }
            selectTab(tabLayout.getTabAt(startIndex), startIndex);
        }
    }

    @SuppressLint("ResourceType")
    private void updatePagerPosition(int startIndex) {

    }

    /**
     * Walks the server tab list, records each known kind's position in the static index fields and
     * maps the entry's title to the matching fragment, creating it when missing. Entries of other
     * kinds get no fragment and no map entry, and a null kind throws from the string switch.
     * Example: a list of popular, following sets popularTabIndex 0 and followingTabIndex 1, while
     * explore and nearby keep their earlier values.
     */
    private void buildTabFragmentMap() {
        if (!isDynamicTabs()) {
            return;
        }
        List<HomeTabBean> homeTabs = TabHomeManager.getInstance().getHomeTabs();
        for (int i = 0; i < homeTabs.size(); i++) {
            HomeTabBean bean = homeTabs.get(i);
            String tabName = bean.getTab();
            switch (tabName) {
                case "following":
                    followingTabIndex = i;
                    if (followingFragment == null) {
                        followingFragment = new FollowListFragment();
                    }
                    tabFragmentMap.put(bean.getTitle(), followingFragment);
                    break;
                case "explore":
                    exploreTabIndex = i;
                    if (searchFragment == null) {
                        searchFragment = new SearchFragment();
                    }
                    tabFragmentMap.put(bean.getTitle(), searchFragment);
                    break;
                case "nearby":
                    nearbyTabIndex = i;
                    if (nearbyFragment == null) {
                        nearbyFragment = NearbyFragment.Companion.newInstance();
                    }
                    tabFragmentMap.put(bean.getTitle(), nearbyFragment);
                    break;
                case "popular":
                    popularTabIndex = i;
                    if (popularFragment == null) {
                        Bundle args = getArguments();
                        popularFragment = ARouter.getInstance().
                                navigation(IPopularProvider.class).createFragment(args);
                    }
                    tabFragmentMap.put(bean.getTitle(), (Fragment) popularFragment);
                    break;
            }
        }
    }

    private int getStartTabIndex() {
        return startTabIndex;
    }

    /**
     * Builds the tabs. The inflated tab_item view, with the header text and red dot, becomes the
     * custom view of tab 0 in static mode, or of the following entry in dynamic mode when the list
     * has one.
     */
    private void initTabLayout(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        tabBarLayout = view.findViewById(R.id.tabBar);


        View custom_tab_view = LayoutInflater.from(getContext()).inflate(R.layout.tab_item, null);
        tabTitleView = custom_tab_view.findViewById(R.id.tab_title);
        tabRedDot = custom_tab_view.findViewById(R.id.tab_red_dot);

        if (!isDynamicTabs()) {

            // The tab created here is added third, at position 2, and its view gets
            // onFirstTabClick.
            final TabLayout.Tab first = tabLayout.newTab().setText(R.string.s00011);
            first.view.setOnClickListener(this::onFirstTabClick);
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.addTab(tabLayout.newTab().setText(R.string.s31));
            tabLayout.addTab(first);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.s2510));
            tabLayout.getTabAt(0).setCustomView(custom_tab_view);
        } else {
            List<HomeTabBean> homeTabs = TabHomeManager.getInstance().getHomeTabs();
            // This local shadows the static field and only locates the tab that takes the custom
            // view.
            int followingTabIndex = -1;
            String followingTabTitle = "";
            for (int i = 0; i < homeTabs.size(); i++) {
                HomeTabBean bean = homeTabs.get(i);
                TabLayout.Tab tab = tabLayout.newTab().setText(bean.getTitle());
                tabLayout.addTab(tab);
                if (TextUtils.equals(bean.getTab(), "following")) {
                    followingTabIndex = i;
                    followingTabTitle = bean.getTitle();
                }
                if (TextUtils.equals(bean.getTab(), "nearby")) {
                    tab.view.setOnClickListener(this::onNearbyTabClick);
                }
            }

            if (followingTabIndex != -1) {
                tabTitleView.setText(followingTabTitle);
                tabLayout.getTabAt(followingTabIndex).setCustomView(custom_tab_view);
            }
        }

        // A second listener alongside this fragment itself, which setupTabs registers: it restyles
        // through selectTab on selection and updateTabStyle on deselection, returning early until
        // viewPager exists because selectTab moves the pager.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (viewPager == null) return;
                selectTab(tab, tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Returns early for a null view or when MonkeyDetector.isUserMonkey is true; the helper is
     * created once and bound to the task_center_view stub.
     */
    private void initTaskCenterView(View view) {

        if (view == null) {
            return;
        }
        if (MonkeyDetector.isUserMonkey()) {
            return;
        }

        if (popularTaskCenter == null) {
            popularTaskCenter = new PopularTaskCenterHelper();
        }
        ViewStub viewStub = view.findViewById(R.id.task_center_view);
        popularTaskCenter.bind(this, viewStub);
    }

    /**
     * 设置Task Status状态变化观察者
     */
    private Observer<TaskStatusBean> taskStatusObserver = new Observer<TaskStatusBean>() {
        @Override
        public void onChanged(TaskStatusBean taskStatusBean) {
            if (taskStatusBean != null) {
                MainTabGuideHolder.INSTANCE.refresh();
            }
        }
    };

    /**
     * True when TabHomeManager holds a server tab list; this check, and the direct hasHomeTabs
     * calls, decide whether positions come from that list or from the static index fields.
     */
    private boolean isDynamicTabs() {
        return TabHomeManager.getInstance().hasHomeTabs();
    }

    /**
     * The ViewModel is scoped to this fragment, and its LiveData is observed with the view
     * lifecycle, so each load started by updateFloatAd(true) ends in showFloatAd. A re-created
     * view gets the last value again, which showFloatAd redraws and reports only if it is a
     * different object than floatAdInfo.
     */
    private void bindAdViewModel() {
        adViewModel = new ViewModelProvider(this).get(AdInfoViewModel.class);
        adViewModel.getPdbAdInfo().observe(getViewLifecycleOwner(), new Observer<PdbAdInfo>() {
            @Override
            public void onChanged(PdbAdInfo pdbAdInfo) {
                showFloatAd(pdbAdInfo);
            }
        });
    }

    private static void noOp() {
    }

    /**
     * Titles follow the order of tabFragments: four fixed strings in static mode, the
     * tabFragmentMap keys in dynamic mode. The offscreen limit size - 1 keeps every page alive, so
     * four tabs give a limit of 3; a single tab gives 0, which ViewPager raises to its minimum of
     * 1.
     */
    private void initViewPager(View view) {
        tabTitles = new ArrayList<>();
        if (!isDynamicTabs()) {
            tabTitles.add(getString(R.string.tab_popular));
            tabTitles.add(getString(R.string.s31));
            tabTitles.add(getString(R.string.s00011));
            tabTitles.add(getString(R.string.s2510));
        } else {
            for (String title : tabFragmentMap.keySet()) {
                tabTitles.add(title);
            }
        }

        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setScrollable(true);
        viewPager.setVisibility(View.VISIBLE);

        pagerAdapter = new TabPagerAdapter(fragmentManager, tabTitles, tabFragments);
        viewPager.setOffscreenPageLimit(tabFragments.size() - 1);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * The tab layout is built before setupContent, because the start-tab selection inside it
     * styles tabLayout and tabTitleView; the record and search buttons are wired last.
     */
    private void initViews(View view) {
        tabIcon = view.findViewById(R.id.tab_icon);//搜索按钮
        initTabLayout(view);
        topAnchorView = view.findViewById(R.id.top);

        // 显式设状态栏高度
        ViewGroup.LayoutParams params = tabBarLayout.getLayoutParams();
        // Only a ConstraintLayout parent gets the margin; any other layout keeps the margin it
        // already had.
        if (params instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) params).topMargin = AndroidUtils.getStatusBarHeight(getContext());
        }

        floatAdImage = view.findViewById(R.id.iv_ad_float);
        floatAdView = view.findViewById(R.id.float_ad_layout);
        floatAdText = view.findViewById(R.id.float_ad_text);
        floatAdClose = view.findViewById(R.id.iv_ad_close);
        floatAdClose.setOnClickListener(this::onFloatAdDismiss);
        setupContent(view);
        View recordBtn = view.findViewById(R.id.tab_record);
        View confetti = view.findViewById(R.id.confetti);
        // The record button is wired only when both it and the confetti view exist in the layout.
        if (confetti != null && recordBtn != null) {
            recordBtn.setOnClickListener(
                    v -> bindRecordButton(confetti, v));
        }
        if (tabIcon != null) {
            tabIcon.setOnClickListener(v -> bindSearchButton(v));
        }
    }

    /**
     * When pageLifecycle.isFastClick(v, 2000) returns true the click is dropped; otherwise
     * AdConfigHelper handles the INDEX_FLOAT click inside this fragment.
     */
    private void onFloatAdClicked(PdbAdInfo adInfo, View v) {
        if (pageLifecycle.isFastClick(v, 2000)) {
            return;
        }
        AdConfigHelper.getInstance().showAdInFragment(this, adInfo, "INDEX_FLOAT");

    }

    private void onFirstTabClick(View v) {
        if (nearbyFragment != null) {
            nearbyFragment.emptyHook();
        }
    }

    /**
     * Attached in dynamic mode to the nearby tab's view; like onFirstTabClick it only forwards to
     * nearbyFragment.emptyHook.
     */
    private void onNearbyTabClick(View v) {
        if (nearbyFragment != null) {
            nearbyFragment.emptyHook();
        }
    }

    /**
     * The dismissal holds for this instance and, through AD_STATE_1, for restored ones, because
     * floatAdDismissed makes updateFloatAd return at once.
     */
    private void onFloatAdDismiss(View v) {
        if (floatAdView != null) {
            floatAdDismissed = true;
            floatAdView.setVisibility(View.GONE);
            AdConfigHelper.getInstance().onAdDismissed(floatAdInfo);
        }
    }

    /**
     * Runs after the click animation; it reports a launch statistic and then opens the record page
     * through a PageRouter created on first use.
     */
    private void onRecordClick(View confetti, Animator anim) {
        if (recordClickHelper == null) {
            recordClickHelper = new PageRouter();
        }
        StatisticsManager.reportSimpleLaunch(100265);
        recordClickHelper.openRecord(HomeTabFragment.this, "mainTab", null, 0, ComeFrom.HOME_RECORD_CLICK);
    }

    /**
     * Plays the click animation on the confetti view with this fragment's lifecycle and runs
     * onRecordClick when it ends.
     */
    private void bindRecordButton(View confetti, View btn) {
        AnimUtils.playClickAnimation(confetti, getLifecycle(), this::onRecordClick);
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP keeps a repeated tap from stacking a second search activity when
     * one is already on top.
     */
    private void onSearchClick(View confetti, Animator anim) {
        Intent intent = new Intent(getActivity(), HomeSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
    }

    private void bindSearchButton(View btn) {
        AnimUtils.playClickAnimation(tabIcon, getLifecycle(), this::onSearchClick);
    }

    @Override
    protected boolean isPvEnabled() {
        return false;
    }

    /**
     * Debounces index-ad attempts: any pending message 12 is removed before a new one is posted,
     * so repeated calls collapse into one tryShowIndexAd a second after the last call. Example:
     * calls at 0 s and 0.6 s give one attempt at 1.6 s. The handler runs on the main looper, is
     * created on first use and is torn down in onDestroy.
     */
    private void scheduleAdRefresh() {
        if (refreshHandler == null) {
            refreshHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 12) {
                        pendingRefresh = false;
                        tryShowIndexAd();
                    }
                }
            };
        }
        refreshHandler.removeMessages(12);
        refreshHandler.sendEmptyMessageDelayed(12, 1000L);
    }

    /**
     * Runs at the end of lazy setup: shows the float ad, loading one when none is cached, then
     * schedules a debounced index-ad attempt.
     */
    private void showFloatAdAndSchedule() {
        updateFloatAd(floatAdInfo == null);
        scheduleAdRefresh();
    }

    /**
     * Clears adLoadingFlag and replays an index-ad attempt that showIndexAdIfReady or
     * tryShowIndexAd had deferred, through the debounced handler.
     */
    public void onAdFlowFinished() {
        adLoadingFlag = false;
        if (pendingRefresh) {
            pendingRefresh = false;
            scheduleAdRefresh();
        }
    }

    /**
     * Finds the nearby tab's view, by tab text when there is no server list and by list entry
     * otherwise, and asks TabHomeManager to show its guide with the slogan. It returns early when
     * getNearbyGuideState gives 3 or no tabs exist; if several tabs match, the last one wins.
     */
    private void showNearbyTabGuide() {
        int guideType = TabHomeManager.getInstance().getNearbyGuideState(requireContext());
        if (guideType == 3) {
            return;
        }
        List<HomeTabBean> list = TabHomeManager.getInstance().getHomeTabs();
        if (tabLayout.getTabCount() <= 0) {
            return;
        }
        String slogan = TabHomeManager.getInstance().getNearbySlogan();
        TabLayout.TabView target = null;
        if (list.isEmpty()) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                CharSequence tabText = tab.getText();
                if (!TextUtils.isEmpty(tabText) && tabText.toString().equalsIgnoreCase("nearby")) {
                    target = tab.view;
                }
            }
        } else {
            // In dynamic mode tabs and list entries share positions, so list entry i names tab i.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                String tabName = list.get(i).getTab();
                if (!TextUtils.isEmpty(tabName) && tabName.equalsIgnoreCase("nearby")) {
                    target = tab.view;
                }
            }
        }
        if (target != null) {
            TabHomeManager.getInstance().showNearbyGuideDelayed(getActivity(), target, slogan, guideType);
        }
    }

    /**
     * Hands showNearbyTabGuide to the default executor rather than running it on the calling
     * thread.
     */
    private void scheduleNearbyGuide() {
        AppExecutors.getInstance().getDefaultExecutor().submit(() -> {
            showNearbyTabGuide();
        });
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; the content is built later in markLazyInitDone, which needs the bundle
        // kept here.
        savedState = savedInstanceState;
        rootView = inflater.inflate(R.layout.main_tab_home_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the float-ad LiveData as soon as the view exists, since its observer uses the view
        // lifecycle owner.
        bindAdViewModel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // saveState also clears both cached ads after writing them into the bundle.
        saveState(outState);
    }

    /**
     * State is restored first so that the tab position and ad flags are known before views and
     * tabs are built; screenWidth is read before initViews because the page listener added there
     * uses it; the float ad is shown only after initViews has found its views.
     */
    @Override
    public void markLazyInitDone() {
        restoreState(savedState);
        screenWidth = AndroidUtils.getScreenWidth(getContext());
        initViews(rootView);
        showFloatAdAndSchedule();
        initTaskCenter();
    }

    @Override
    public void onReady() {
        try {
            // Any exception while clearing the parent's home badge is ignored, and nothing is done
            // when the parent is not a MainTabFragment.
            Fragment parent = getParentFragment();
            if (parent instanceof MainTabFragment) {
                ((MainTabFragment) parent).clearHomeBadge();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdInfo(PdbAdInfo adInfo) {
        // Presenter callback; the work is moved onto the main thread before it touches views or
        // opens the dialog.
        runOnMainThread(() -> showIndexAdIfReady(adInfo));
    }

    /**
     * With the popular fragment present, the extras are routed to it directly. Otherwise they go
     * through setArguments, the same call newInstance uses for its arguments.
     */
    public void applyLaunchArgs(DeepLinkParser event) {
        if (popularFragment != null) {
            PushVideoRouter.Companion.openFromPush(event.getSource(), event.getExtrasBundle(), popularFragment);
        } else {
            setArguments(event.getExtrasBundle());
        }
    }

    /**
     * Position of the first server-list entry of the given kind, or -1 when the kind is absent or
     * the list is empty. Example: a list of popular, nearby gives 1 for nearby.
     */
    public int findTabIndex(String tabName) {
        List<HomeTabBean> items = TabHomeManager.getInstance().getHomeTabs();
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(tabName, items.get(i).getTab())) {
                return i;
            }
        }
        return -1;
    }

    public void handleTabUpdate(String type, boolean hasChanged) {
    }

    /**
     * Ignored before the tabs exist or for an index outside the tab range. Selecting the tab fires
     * the tab listeners, and when the fragment at that index is a SearchFragment the category id
     * is forwarded to it.
     */
    public void selectSearchTab(final int index, final String id) {
        if (tabLayout == null) {
            return;
        }
        if (index >= 0 && index < tabLayout.getTabCount()) {
            final TabLayout.Tab toTab = tabLayout.getTabAt(index);
            if (toTab != null) {
                toTab.select();
            }
            final Fragment toFm = tabFragments.get(index);
            if (toFm instanceof SearchFragment) {
                ((SearchFragment) toFm).selectCategoryById(id);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TabHomeManager.getInstance().unhideNearbyGuide();
    }

    @Override
    public void onResume() {
        super.onResume();
        TabHomeManager.getInstance().hideNearbyGuide();
    }

    public void initTaskCenter() {
        initTaskCenterView(getView());
    }

    /**
     * After the base page-view handling, a deferred index ad is replayed through the debounced
     * handler, and then, if canReportPv allows, the float ad is updated.
     */
    @Override
    protected void trackPageView() {
        super.trackPageView();
        if (pendingRefresh) {
            pendingRefresh = false;
            scheduleAdRefresh();
        }
        if (!canReportPv()) {
            return;
        }
        updateFloatAd(floatAdInfo == null);
    }

    @Override
    protected HomeListPresenter createPresenter() {
        return new HomeListPresenter();
    }

    @Override
    public String getClsName() {
        return "HomeFragment";
    }

    public int getCurrentTabPosition() {
        return currentTabPosition;
    }

    public void notifyPopularFragment() {
        if (popularFragment != null) {
            popularFragment.onLoadMoreRequested();
        }
    }

    public void notifyPageSelected() {
        if (popularFragment != null) {
            popularFragment.onPageSelected2();
        }
    }

    /**
     * Compares positions with the static index fields, which reflect the server list once
     * buildTabFragmentMap has run.
     */
    public boolean isPopularOrFollowingSelected() {
        return getCurrentTabPosition() == popularTabIndex || getCurrentTabPosition() == followingTabIndex;
    }

    public void setRedDotVisible(boolean isVisible) {
        if (tabRedDot == null) return;
        if (isVisible) {
            tabRedDot.setVisibility(View.VISIBLE);
        } else {
            tabRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Compares with the start-tab rule rather than the live selection, so a resource video id, a
     * restored position or no stored position at all decides the result.
     */
    public boolean isPopularSelected() {
        return popularTabIndex == resolveStartTabIndex();
    }

    /**
     * Calls onRefreshRequested on the popular fragment only while the popular tab is current.
     */
    public void pausePopularFragment() {
        if (popularFragment != null && currentTabPosition == popularTabIndex) {
            popularFragment.onRefreshRequested();
        }
    }

    public void resumePopularPlayback(int targetPosition) {
        if (getCurrentTabPosition() == popularTabIndex) {
            popularFragment.setLoadingState(true);
        }
    }

    /**
     * On the following tab the list is refreshed now; on the popular tab its loading state is
     * cleared; any other tab does nothing.
     */
    public void refreshCurrentTab() {
        if (getCurrentTabPosition() == followingTabIndex) {
            followingFragment.refreshNow();
        } else {
            if (getCurrentTabPosition() == popularTabIndex) {
                popularFragment.setLoadingState(false);
            }
        }
    }

    /**
     * Matches tabs whose visible text equals "popular", ignoring case, and moves the pager to each
     * match with animation; a tab titled differently is not found.
     */
    public void scrollToPopularTab() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            CharSequence tabText = tab.getText();
            if (!TextUtils.isEmpty(tabText) && tabText.toString().equalsIgnoreCase("popular")) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    public ArrayList<Fragment> getTabFragments() {
        return tabFragments;
    }

    /**
     * Unregisters from the EventBus registration made in onCreate and reports the float ad
     * dismissed when its image is not GONE. Pending handler messages are dropped so no
     * tryShowIndexAd runs after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (floatAdImage != null && floatAdImage.getVisibility() != View.GONE) {
            AdConfigHelper.getInstance().onAdDismissed(floatAdInfo);
        }

        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
        if (recordClickHelper != null) {
            recordClickHelper = null;
        }

    }

    /**
     * Always sets a bundle, empty when there is no launch event, so initFragments finds arguments
     * and builds the popular fragment from them.
     */
    public static HomeTabFragment newInstance(DeepLinkParser launchEvent) {
        HomeTabFragment fragment = new HomeTabFragment();
        Bundle args = new Bundle();
        if (launchEvent != null) {
            args.putAll(launchEvent.getExtrasBundle());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaving popular: the float ad is hidden as INVISIBLE so updateFloatAd can restore it later,
     * the popular fragment is notified, a LoadFlag is posted when handleFollowerNotice returns
     * true, and the status bar turns white when mainActivity is cached.
     */
    private void applyExploreChrome() {
        hideFloatAdView();
        notifyPageSelected();
        if (NoticesManager.getInstance().handleFollowerNotice()) {
            EventBus.getDefault().post(new LoadFlag());
        }
        if (mainActivity != null) {
            mainActivity.setStatusBarColorRes(R.color.white);
        }
    }

    /**
     * Same steps as the explore and nearby chrome, plus a translucent status bar applied first.
     */
    private void applyFollowingChrome() {
        if (mainActivity != null) {
            mainActivity.setTranslucentStatus(true, true);
        }
        hideFloatAdView();
        notifyPageSelected();
        if (NoticesManager.getInstance().handleFollowerNotice()) {
            EventBus.getDefault().post(new LoadFlag());
        }
        if (mainActivity != null) {
            mainActivity.setStatusBarColorRes(R.color.white);
        }
    }

    private void applyNearbyChrome() {
        hideFloatAdView();
        notifyPageSelected();
        if (NoticesManager.getInstance().handleFollowerNotice()) {
            EventBus.getDefault().post(new LoadFlag());
        }
        if (mainActivity != null) {
            mainActivity.setStatusBarColorRes(R.color.white);
        }
    }

    /**
     * Runs only when mainActivity is cached: it calls pausePopularFragment, makes the status bar
     * translucent with the second argument false, and clears the top bar.
     */
    private void applyPopularChrome() {
        if (mainActivity != null) {
            pausePopularFragment();
            mainActivity.setTranslucentStatus(true, false);
            mainActivity.updateTopBar(null);
        }
    }

    /**
     * Works out the tab kind, from the server list at index or from the fragment type at the tab's
     * position, then sets text colors, indicator and search icon, moves the pager to that kind's
     * static index and restyles labels. A kind outside the four known names changes nothing.
     */
    private void selectTab(TabLayout.Tab tab, int index) {

        List<HomeTabBean> homeTabs = TabHomeManager.getInstance().getHomeTabs();
        String tabName = "";
        if (homeTabs.isEmpty()) {
            if (tab != null) {
                Fragment fm = getTabFragments().get(tab.getPosition());
                if (fm instanceof VideoListCallback) {
                    tabName = "popular";
                } else if (fm instanceof NearbyFragment) {
                    tabName = "nearby";
                } else if (fm instanceof SearchFragment) {
                    tabName = "explore";
                } else if (fm instanceof FollowListFragment) {
                    tabName = "following";
                }
            }
        } else {
            tabName = homeTabs.get(index).getTab();
        }

        if (tabName.equalsIgnoreCase("following")) {
            tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.cl33), ContextCompat.getColor(getContext(), R.color.cl32));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.cl32));
            if (tabIcon != null) {
                tabIcon.setImageResource(R.drawable.home_search_follow);
            }
            viewPager.setCurrentItem(followingTabIndex, false);
            updateTabStyle(tab, true);

        } else if (tabName.equalsIgnoreCase("explore")) {
            tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.cl33), ContextCompat.getColor(getContext(), R.color.cl32));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.cl32));
            if (tabIcon != null) {
                tabIcon.setImageResource(R.drawable.home_search_follow);
            }
            viewPager.setCurrentItem(exploreTabIndex, false);
            updateTabStyle(tab, true);

        } else if (tabName.equalsIgnoreCase("nearby")) {
            tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.cl33), ContextCompat.getColor(getContext(), R.color.cl32));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.cl32));
            if (tabIcon != null) {
                tabIcon.setImageResource(R.drawable.home_search_follow);
            }
            viewPager.setCurrentItem(nearbyTabIndex, false);
            updateTabStyle(tab, true);

        } else if (tabName.equalsIgnoreCase("popular")) {
            // Popular uses white_70_p and white text with the cl38 indicator, and the header is
            // recolored after updateTabStyle so it ends white_70_p instead of cl33.
            tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.white_70_p), ContextCompat.getColor(getContext(), R.color.white));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.cl38));
            if (tabIcon != null) {
                tabIcon.setImageResource(R.drawable.home_search_popular);
            }
            viewPager.setCurrentItem(popularTabIndex, false);
            updateTabStyle(tab, true);
            tabTitleView.setTextColor(getResources().getColor(R.color.white_70_p));
        }

    }

    /**
     * Tab listener: the pager or fragment container is switched before currentTabPosition changes,
     * since selectFragmentAt needs the old value to hide the tab being left. Chrome for the new
     * tab's kind is then applied and the position reported to MainTabActivity.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (mainActivity == null) {
            // The cast throws a ClassCastException if the host activity is not a MainTabActivity.
            mainActivity = (MainTabActivity) (getActivity());
        }

        setPagerItem(tab.getPosition());
        currentTabPosition = tab.getPosition();
        // With server tabs the kind is read from the fragment type at the new position rather than
        // from the static indexes.
        if (TabHomeManager.getInstance().hasHomeTabs()) {
            Fragment fragment = getTabFragments().get(currentTabPosition);
            boolean popularSelected = fragment instanceof VideoListCallback;
            if (currentTabPosition != tab.getPosition() && mainActivity != null) {
                mainActivity.setTranslucentStatus(true, !popularSelected);
            }

            if (popularSelected) {
                applyPopularChrome();
            } else if (fragment instanceof NearbyFragment) {
                mainActivity.setTranslucentStatus(true, true);
                applyNearbyChrome();
            } else if (fragment instanceof FollowListFragment) {
                applyFollowingChrome();
            } else if (fragment instanceof SearchFragment) {
                applyExploreChrome();
            } else {
                updateFloatAd(floatAdInfo == null);
            }

        } else {
            if (currentTabPosition != tab.getPosition() && mainActivity != null) {
                mainActivity.setTranslucentStatus(true, tab.getPosition() != popularTabIndex);
            }
            // In static mode, switching to following, explore or nearby also posts an empty
            // MvVideoItem before applying chrome.
            if (tab.getPosition() == followingTabIndex) {
                EventBus.getDefault().post(new MvVideoItem(0, "", null, null));
                applyFollowingChrome();
            } else if (tab.getPosition() == exploreTabIndex) {
                EventBus.getDefault().post(new MvVideoItem(0, "", null, null));
                applyExploreChrome();
            } else if (tab.getPosition() == nearbyTabIndex) {
                mainActivity.setTranslucentStatus(true, true);
                EventBus.getDefault().post(new MvVideoItem(0, "", null, null));
                applyNearbyChrome();
            } else if (tab.getPosition() == popularTabIndex) {
                applyPopularChrome();
            } else {
                updateFloatAd(floatAdInfo == null);
            }
        }
        if (mainActivity != null) {
            mainActivity.onHomeTabSelected(currentTabPosition);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * INVISIBLE keeps the state that updateFloatAd uses to restore the same ad; a view that is
     * already GONE or INVISIBLE is left as it is.
     */
    private void hideFloatAdView() {
        if (floatAdView != null && floatAdView.getVisibility() == View.VISIBLE) {
            floatAdView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The cast throws a ClassCastException if the host activity is not a MainTabActivity.
        mainActivity = (MainTabActivity) (getActivity());
    }

    /**
     * Request code 10 is the value passed with the index ad dialog: the request ends, later
     * index-ad attempts are blocked through adSkipRequested, and pausePopularFragment runs. 2004
     * only marks the notice guide as shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2004) {
            AppPreferences.getInstance().markNoticeGuideShown();
        } else if (requestCode == 10) {
            adRequesting = false;
            adSkipRequested = true;
            pausePopularFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers receive
        // events between those two calls.
        EventBus.getDefault().register(this);
    }

    /**
     * When ActiveFlag turns active, the float ad is hidden and floatAdPending remembers that it
     * was visible; when it turns inactive, a pending float ad is updated again.
     */
    public void onEventMainThread(ActiveFlag event) {
        if (event == null) {
            return;
        }
        homeVisibleFlag = event.active;
        if (!homeVisibleFlag) {
            if (floatAdPending) {
                updateFloatAd(floatAdInfo == null);
            }
        } else {
            if (floatAdView != null && floatAdView.getVisibility() == View.VISIBLE) {
                floatAdPending = true;
            }
            hideFloatAdView();
        }
    }

    /**
     * A paused PauseFlag forwards to the popular fragment's onSwipeStarted and logs the SyriTro
     * provider out for this fragment; the MuteFlag and VisibilityFlag handlers below log it back
     * in.
     */
    public void onEventMainThread(PauseFlag event) {
        if (event != null && event.isPaused()) {
            if (popularFragment != null) {
                popularFragment.onSwipeStarted();
            }
            if (syriTroProvider != null) {
                syriTroProvider.logout(HomeTabFragment.this);
            }
        }
    }

    public void onEventMainThread(MuteFlag event) {
        if (event != null && event.isMuted()) {
            if (popularFragment != null) {
                popularFragment.onLogin();
            }
            if (syriTroProvider != null) {
                syriTroProvider.login(HomeTabFragment.this);
            }
        }
    }

    public void onEventMainThread(VisibilityFlag event) {
        if (event != null && event.isVisible()) {
            if (syriTroProvider != null) {
                syriTroProvider.login(HomeTabFragment.this);
            }
        }
    }

    /**
     * The framework does not pass a parent's visibility hint on to child fragments, so it is
     * forwarded here to the following fragment when that is the current tab; other tabs do not
     * receive it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (getCurrentTabPosition() != popularTabIndex) {
            if (getCurrentTabPosition() == followingTabIndex && followingFragment != null) {
                followingFragment.setUserVisibleHint(isVisibleToUser);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * A failure while submitting the nearby guide task is logged and not rethrown.
     */
    public void onEventMainThread(ScrollFlag event) {
        try {
            scheduleNearbyGuide();
        } catch (Exception e) {
            Logger2.instance.log(e.getMessage());
        }
    }

    /**
     * Only updates adPaused, which showIndexAdIfReady checks the next time an index ad arrives.
     */
    public void onEventMainThread(FlagHolder holder) {
        if (holder == null) {
            return;
        }
        adPaused = holder.enabled;
    }

    @SuppressLint("ResourceType")
    public void onPopularVisibilityChange(boolean visible) {
    }

    /**
     * While getHashtagTouch is true, pager swiping is off; it comes back on when a state with
     * false arrives.
     */
    public void onEventMainThread(HashtagTouchState holder) {
        if (holder == null) {
            return;
        }
        viewPager.setScrollable(!holder.getHashtagTouch());
    }

    /**
     * Reacts to config updates by position type. TASK_CENTER is ignored; INDEX_FLOAT requests a
     * fresh float ad now, or defers it through floatAdPending while ActiveFlag is active;
     * START_POPUP schedules the debounced index-ad attempt. A holder with a null config throws
     * when its position type is read.
     */
    public void onEventMainThread(AdConfigHolder holder) {
        if (holder == null) {
            return;
        }
        AdConfigData config = holder.getAdConfigData();
        if (TextUtils.equals(config.getPositionType(), "TASK_CENTER")) {
            return;
        }
        if (TextUtils.equals(config.getPositionType(), "INDEX_FLOAT")) {
            if (!homeVisibleFlag) {
                floatAdPending = false;
                updateFloatAd(true);
            } else {
                floatAdPending = true;
            }
        } else if (TextUtils.equals(config.getPositionType(), "START_POPUP")) {
            scheduleAdRefresh();
        }
    }

    public boolean supportsTabSwipe() {
        return true;
    }

    private void postPageReset() {
        EventBus.getDefault().post(new PageResetEvent());
    }

    /**
     * Counterpart of unhighlightNearbyTab: resets the explore label to cl33 in normal weight with
     * no shadow, and does nothing when that label cannot be found.
     */
    private void unhighlightExploreTab() {
        TextView exploreTxt = findTabTextView("explore");
        if(exploreTxt != null) {
            exploreTxt.setTextColor(getResources().getColor(R.color.cl33));
            exploreTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            exploreTxt.setShadowLayer(0.0f, 0, 0.0f, Color.parseColor("#80000000"));
        }
    }

}
