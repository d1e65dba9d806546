/*
 * Shows the "all results" page of a search: users, invest items, duets, music and three aggregate
 * lists, each in its own section that is hidden when it has nothing to show. setPageName stores
 * the keyword and asks the SearchResultPresenter for one fixed first page. The presenter answers
 * through onUserFeedLoaded, which rebuilds every section, or through onUserFeedError, which either
 * queues a retry (replayed in retryRequest) or shows a toast. After each load or final error an
 * EventBus PairFlags event is posted. Item clicks open a detail screen for the clicked type, and
 * the underlined labels switch the host search activity to another tab.
 */
package app.search;

import android.animation.Animator;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.page.BasePresenterFragment;
import app.callback5.UserListReceiver;
import app.data.model.PairFlags;
import app.editor.callback.ViewActionListener;
import app.feed.AggAdapter;
import app.feed.DuetListAdapter2;
import app.feed.InvestListAdapter;
import app.feed.MusicListAdapter;
import app.feed.UserListAdapter;
import app.report2.SearchReporter;
import app.ui.recycler.DividerItemDecoration;
import com.talriza.chat.R;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.collect.activity.AggregatePageActivity;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.collect.fragment.info.AggBean;
import com.talriza.chat.discover.common.protocal.impl.SearchResultPresenter;
import com.talriza.chat.discover.explore.activity.HomeSearchActivity;
import com.talriza.chat.main.tab.MainTabFragment;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.CommonUtils;

import app.util2.AndroidUtils;

import de.greenrobot.event.EventBus;

import effect.license.LicenseLiveStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供给HomeSearchActivity展示数据用的Fragment
 */
public class GeneralFragment extends BasePresenterFragment<UserListReceiver, SearchResultPresenter> implements UserListReceiver, AfRecyclerView.LoadingListener, View.OnClickListener, UserListAdapter.UserActionListener, ViewActionListener {
    /**
     * Section lists. bindViews gives each one a vertical LinearLayoutManager, a divider and an
     * adapter whose item clicks come back to this fragment.
     */
    RecyclerView userRecycler;
    RecyclerView investRecycler;
    RecyclerView duetRecycler;
    RecyclerView musicRecycler;//sound-list
    UserListAdapter userAdapter;
    MusicListAdapter musicAdapter;
    InvestListAdapter investAdapter;
    /**
     * Underlined labels that switch the host activity's tab when clicked; onClick holds the tab
     * number for each one.
     */
    TextView tabLabel1;
    TextView tabLabel2;
    TextView tabLabel3;
    TextView tabLabel4;
    TextView tabLabel5;
    TextView tabLabel6;
    TextView tabLabel7;
    /**
     * Section containers. onUserFeedLoaded makes each one VISIBLE or GONE according to whether its
     * list in the latest result is empty.
     */
    LinearLayout userLayout;

    LinearLayout investLayout;
    LinearLayout duetLayout;
    LinearLayout musicLayout;
    LinearLayout firstAggLayout;
    LinearLayout secondAggLayout;
    LinearLayout thirdAggLayout;
    RecyclerView firstAggRecycler;
    RecyclerView secondAggRecycler;
    RecyclerView thirdAggRecycler;

    /**
     * Shown only when the user, invest, music and duet results are all empty.
     */
    private RelativeLayout emptyLayout;
    /**
     * Made visible when any non-user section gets items or when error 110005 arrives. Nothing in
     * this class hides it again.
     */
    private TextView endOfListText;
    private DuetListAdapter2 duetAdapter;//duet-list
    private AggAdapter firstAggAdapter;
    private AggAdapter secondAggAdapter;
    private AggAdapter thirdAggAdapter;
    /**
     * Backing lists passed to the adapter constructors in bindViews.
     */
    private List<AfUserInfo> userItems = new ArrayList<>();
    private List<AfInvestInfo> investItems = new ArrayList<>();
    private List<AfMusicColletInfo> musicItems = new ArrayList<>();
    private List<AfDuetInfo> duetItems = new ArrayList<>();
    /**
     * Current search text. It starts empty, so loadInitialData sends no request until setPageName
     * has supplied one. It is also handed to each adapter with its items and sent with every click
     * report.
     */
    private String keyword="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout_ attributes on the layout's root element are not
        // applied.
        View view = inflater.inflate(R.layout.general_fragment_layout, null);
        // bindViews must run before any result arrives, because onUserFeedLoaded uses every
        // adapter and layout field without null checks.
        bindViews(view);
        loadInitialData();
        return view;
    }

    @Override
    public void onUserFeedLoaded(List<AfUserInfo> users, List<AfInvestInfo> investList, List<AfMusicColletInfo> sounds, List<AfDuetInfo> duetList, List<AggBean> aggs1, List<AggBean> aggs2, List<AggBean> aggs3, Object cacheData) {
        // Every adapter is cleared first, so each response replaces the whole page. If the first
        // keyword returned 5 users and the next returns none, the user section goes from 5 rows to
        // hidden instead of keeping the old rows.
        userAdapter.clear();
        investAdapter.clear();
        musicAdapter.clear();
        duetAdapter.clear();
        firstAggAdapter.clear2();
        secondAggAdapter.clear2();
        thirdAggAdapter.clear2();
        // A user-only result shows the user section but leaves endOfListText as it was; every
        // other non-empty section also makes endOfListText visible.
        int size = users.size();
        if (size > 0) {
            userLayout.setVisibility(View.VISIBLE);
            userAdapter.appendUsers(users, keyword);
        } else {
            userLayout.setVisibility(View.GONE);
        }
        if (investList.size() > 0) {
            investLayout.setVisibility(View.VISIBLE);
            investAdapter.appendItems((List) investList, keyword);
            if (endOfListText.getVisibility() == View.GONE) {
                endOfListText.setVisibility(View.VISIBLE);
            }
        } else {
            investLayout.setVisibility(View.GONE);
        }
        List<AggBean> firstList = aggs1;
        // The first aggregate section needs both items and a licensed state from LicenseLiveStore.
        // Without the licence it stays hidden even when aggs1 has entries.
        if (firstList.size() > 0 && LicenseLiveStore.Companion.getInstance().isLicensed()) {
            firstAggLayout.setVisibility(View.VISIBLE);
            firstAggAdapter.appendData(firstList, keyword);
            if (endOfListText.getVisibility() == View.GONE) {
                endOfListText.setVisibility(View.VISIBLE);
            }
        } else {
            firstAggLayout.setVisibility(View.GONE);
        }
        List<AggBean> secondList = aggs2;
        if (secondList.size() > 0) {
            secondAggLayout.setVisibility(View.VISIBLE);
            secondAggAdapter.appendData(secondList, keyword);
            if (endOfListText.getVisibility() == View.GONE) {
                endOfListText.setVisibility(View.VISIBLE);
            }
        } else {
            secondAggLayout.setVisibility(View.GONE);
        }
        List<AggBean> thirdList = aggs3;
        if (thirdList.size() > 0) {
            thirdAggLayout.setVisibility(View.VISIBLE);
            thirdAggAdapter.appendData(thirdList, keyword);
            if (endOfListText.getVisibility() == View.GONE) {
                endOfListText.setVisibility(View.VISIBLE);
            }
        } else {
            thirdAggLayout.setVisibility(View.GONE);
        }

        List<AfDuetInfo> duetBeans = duetList;
        if (duetBeans.size() > 0) {
            duetLayout.setVisibility(View.VISIBLE);
            duetAdapter.appendItems((List) duetBeans, keyword);
            if (endOfListText.getVisibility() == View.GONE) {
                endOfListText.setVisibility(View.VISIBLE);
            }
        } else {
            duetLayout.setVisibility(View.GONE);
        }
        List<AfMusicColletInfo> soundBeans = sounds;
        if (soundBeans.size() > 0) {
            musicLayout.setVisibility(View.VISIBLE);
            musicAdapter.appendItems((List) soundBeans, keyword);
            if (endOfListText.getVisibility() == View.GONE) {
                endOfListText.setVisibility(View.VISIBLE);
            }
        } else {
            musicLayout.setVisibility(View.GONE);
        }
        // The empty decision counts only users, invest, music and duets. A result holding only
        // aggregate items still shows emptyLayout above the visible aggregate sections. Posts
        // PairFlags(true, true) when empty and (true, false) otherwise; onUserFeedError posts
        // (false, true).
        if (users.size() == 0 && investList.size() == 0 && sounds.size() == 0 && duetList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new PairFlags(true, true));
        } else {
            EventBus.getDefault().post(new PairFlags(true, false));
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void retryRequest(LoopRetryBean bean) {
        //重试请求
        if (bean != null && bean.getRetry()) {
            // Only a retry bean of type 50 replays the request; other types are ignored. The
            // replay repeats the same fixed first-page search that setPageName sends.
            if (bean.getType() == 50) {
                //search all
                if (presenter != null) {
                    presenter.search(keyword, 1, 3, 1);
                }
            }
        }
    }

    @Override
    public void setPageName(String pageName) {
        setPvEnabled(true);
        // The keyword is stored even when empty, but a request goes out only for non-empty text
        // with an existing presenter. Unlike SoundsFragment, every call searches again, even when
        // the keyword has not changed.
        keyword=pageName;
        if (presenter != null && !TextUtils.isEmpty(pageName)) {
            presenter.search(keyword, 1, 3, 1);
        }
    }

    @Override
    public void onViewAction(View view, Object data) {
        // The click is reported before navigating, for every data type. Types not matched below
        // are reported but open nothing; user rows arrive through onItemClick(View, AfUserInfo)
        // instead.
        SearchReporter.reportSearchClick("General", keyword, data);
        if (data instanceof AfMusicColletInfo) {
            MusicCollectActivity.launch(getContext(), (AfMusicColletInfo) data);
        } else if (data instanceof AfInvestInfo) {
            InvestDetailActivity.openInvestDetail(getContext(), (AfInvestInfo) data);
        } else if (data instanceof AfDuetInfo) {
            InvestDetailActivity.openDuetDetail(getContext(), (AfDuetInfo) data);
        } else if (data instanceof AggBean) {
            // Opens the aggregate page with only the clicked bean; both remaining arguments are
            // null.
            AggregatePageActivity.LAUNCHER.start(getContext(), (AggBean) data, null, null);
        }
    }

    /**
     * Does nothing while the presenter is null or the keyword is empty; setPageName then makes the
     * first request.
     */
    protected void loadInitialData() {
        if (presenter != null && !TextUtils.isEmpty(keyword)) {
            presenter.search(keyword, 1, 3, 1);
        }
    }

    protected void bindViews(View view) {
        userLayout = view.findViewById(R.id.fragment_general_user_lin);
        investLayout = view.findViewById(R.id.fragment_general_invest_lin);
        duetLayout = view.findViewById(R.id.fragment_general_duet_lin);
        musicLayout = view.findViewById(R.id.fragment_general_music_lin);
        firstAggLayout = view.findViewById(R.id.fragment_general_agg_lin);
        secondAggLayout = view.findViewById(R.id.fragment_general_genres_lin);
        thirdAggLayout = view.findViewById(R.id.fragment_general_tribute_lin);
        tabLabel3 = view.findViewById(R.id.user_tab_hashtag_label);
        // setFlags replaces the whole paint flag set and clears anti-aliasing, so
        // setAntiAlias(true) must follow it. Every label repeats the same pair of calls in this
        // order.
        tabLabel3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tabLabel3.getPaint().setAntiAlias(true);
        tabLabel3.setOnClickListener(this);
        tabLabel4 = view.findViewById(R.id.user_tab_video_label);
        tabLabel4.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tabLabel4.getPaint().setAntiAlias(true);
        tabLabel4.setOnClickListener(this);
        tabLabel5 = view.findViewById(R.id.user_tab_live_label);
        tabLabel5.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tabLabel5.getPaint().setAntiAlias(true);
        tabLabel5.setOnClickListener(this);
        tabLabel2 = view.findViewById(R.id.user_tab_user_label);
        tabLabel2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tabLabel2.getPaint().setAntiAlias(true);
        tabLabel2.setOnClickListener(this);

        tabLabel6 = view.findViewById(R.id.user_tab_music_label);
        tabLabel6.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tabLabel6.getPaint().setAntiAlias(true);
        tabLabel6.setOnClickListener(this);

        tabLabel7 = view.findViewById(R.id.user_tab_sound_label);
        // The sound and all labels also get Linkify.ALL, so any link-like text they show becomes
        // tappable.
        tabLabel7.setAutoLinkMask(Linkify.ALL);
        tabLabel7.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tabLabel7.getPaint().setAntiAlias(true);
        tabLabel7.setOnClickListener(this);

        tabLabel1 = view.findViewById(R.id.user_tab_all_label);
        tabLabel1.setAutoLinkMask(Linkify.ALL);
        tabLabel1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tabLabel1.getPaint().setAntiAlias(true);
        tabLabel1.setOnClickListener(this);
        emptyLayout = view.findViewById(R.id.hashtag_list_empty_layout);
        endOfListText = view.findViewById(R.id.endoflist_tv);
        userRecycler = view.findViewById(R.id.user_lv);
        LinearLayoutManager userLayoutManager = new LinearLayoutManager(getContext());
        userRecycler.setLayoutManager(userLayoutManager);
        userAdapter = new UserListAdapter(userItems, getContext());
        userAdapter.setOnItemClickListener(this);
        userRecycler.setAdapter(userAdapter);
        // Each list gets the same divider decoration in the shared d9d9d9 colour.
        userRecycler.addItemDecoration(new DividerItemDecoration(getContext(),
                1, 1, ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.color_d9d9d9)));

        investRecycler = view.findViewById(R.id.invest_lv);
        LinearLayoutManager investLayoutManager = new LinearLayoutManager(getContext());
        investRecycler.setLayoutManager(investLayoutManager);
        investAdapter = new InvestListAdapter(investItems, getContext(), getLifecycle());
        investAdapter.setOnItemClickListener(this);
        investRecycler.setAdapter(investAdapter);
        investRecycler.addItemDecoration(new DividerItemDecoration(getContext(),
                1, 1, ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.color_d9d9d9)));

        duetRecycler = view.findViewById(R.id.duet_lv);
        LinearLayoutManager duetLayoutManager = new LinearLayoutManager(getContext());
        duetRecycler.setLayoutManager(duetLayoutManager);
        duetAdapter = new DuetListAdapter2(duetItems, getContext(), getLifecycle());
        duetAdapter.setOnItemClickListener(this);
        duetRecycler.setAdapter(duetAdapter);
        duetRecycler.addItemDecoration(new DividerItemDecoration(getContext(),
                1, 1, ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.color_d9d9d9)));

        musicRecycler = view.findViewById(R.id.music_lv);
        LinearLayoutManager musicLayoutManager = new LinearLayoutManager(getContext());
        musicRecycler.setLayoutManager(musicLayoutManager);
        musicAdapter = new MusicListAdapter(musicItems, getContext(), getLifecycle());
        musicAdapter.setOnItemClickListener(this);
        musicRecycler.setAdapter(musicAdapter);
        musicRecycler.addItemDecoration(new DividerItemDecoration(getContext(),
                1, 1, ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.color_d9d9d9)));

        firstAggRecycler = view.findViewById(R.id.fragment_general_agg_lv);
        firstAggRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The aggregate adapters start without data, passed as null; rows arrive later through
        // appendData in onUserFeedLoaded.
        firstAggAdapter = new AggAdapter(null, getLifecycle());
        firstAggAdapter.setOnItemClickListener(this);
        firstAggRecycler.setAdapter(firstAggAdapter);
        firstAggRecycler.addItemDecoration(new DividerItemDecoration(getContext(),
                1, 1, ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.color_d9d9d9)));

        secondAggRecycler = view.findViewById(R.id.fragment_general_genres_lv);
        secondAggRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        secondAggAdapter = new AggAdapter(null, getLifecycle());
        secondAggAdapter.setOnItemClickListener(this);
        secondAggRecycler.setAdapter(secondAggAdapter);
        secondAggRecycler.addItemDecoration(new DividerItemDecoration(getContext(),
                1, 1, ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.color_d9d9d9)));

        thirdAggRecycler = view.findViewById(R.id.fragment_general_tribute_lv);
        thirdAggRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        thirdAggAdapter = new AggAdapter(null, getLifecycle());
        thirdAggAdapter.setOnItemClickListener(this);
        thirdAggRecycler.setAdapter(thirdAggAdapter);
        thirdAggRecycler.addItemDecoration(new DividerItemDecoration(getContext(),
                1, 1, ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.color_d9d9d9)));
    }

    @Override
    public void onUserFeedError(int feedType, int errCode, String errMsg, Object cacheData) {
        // A retryable code while the network is up queues a LoopRetryBean, unless isRetryLimited
        // says the limit for this feed type is reached. In that case the method returns without a
        // toast or event, and the result comes later through retryRequest.
        if (AndroidUtils.isNetworkAvailable() && CommonUtils.isErrorCode(errCode)) {
            if (!isRetryLimited(feedType)) {
                enqueueRetry(new LoopRetryBean(feedType));
                return;
            }
        }

        // Code 110005 shows endOfListText with a no-more-data toast; -99 shows the
        // network-unavailable toast; any other code shows the server's errMsg as it is.
        if (errCode == 110005) {
            endOfListText.setVisibility(View.VISIBLE);
            showToastRes(com.talriza.chat.net.R.string.no_more_data);
        } else if (errCode == -99) {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
        } else {
            showToast(errMsg);
        }
        // Posted on every error that is not queued for retry.
        EventBus.getDefault().post(new PairFlags(false, true));
    }

    @Override
    public void onItemClick(View itemView, AfUserInfo userInfo) {
        // User rows report under the same "General" page name as other results, then open the
        // person page.
        SearchReporter.reportSearchClick("General", keyword, userInfo);
        PersonActivity.startPersonPageDefault(getContext(), userInfo);
    }

    /**
     * No-op callbacks: every search here asks for a single first page, so paging, refresh and
     * follow events do nothing on this page.
     */
    @Override
    public void onItemClick(View itemView, int position) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onFollowClick(View view, AfUserInfo userInfo) {
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Each label switches the tab from its animated-click callback: all 1, users 2, hashtag 3,
     * video 4, live 5, music 6, sound 7. The cast requires getActivity() to return a HomeSearchActivity;
     * anything else throws ClassCastException.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.user_tab_all_label) {
            AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                @Override
                public void onAnimatedClick(View v, Animator animator) {
                    ((HomeSearchActivity) getActivity()).setCurrentTab(1);
                }
            });
        } else if (vId == R.id.user_tab_user_label) {
            AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                @Override
                public void onAnimatedClick(View v, Animator animator) {
                    ((HomeSearchActivity) getActivity()).setCurrentTab(2);
                }
            });
        } else if (vId == R.id.user_tab_music_label) {
            AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                @Override
                public void onAnimatedClick(View v, Animator animator) {
                    ((HomeSearchActivity) getActivity()).setCurrentTab(6);
                }
            });
        } else if (vId == R.id.user_tab_sound_label) {
            AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                @Override
                public void onAnimatedClick(View v, Animator animator) {
                    ((HomeSearchActivity) getActivity()).setCurrentTab(7);
                }
            });
        } else if (vId == R.id.user_tab_hashtag_label) {
            AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                @Override
                public void onAnimatedClick(View v, Animator animator) {
                    ((HomeSearchActivity) getActivity()).setCurrentTab(3);
                }
            });
        } else if (vId == R.id.user_tab_video_label) {
            AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                @Override
                public void onAnimatedClick(View v, Animator animator) {
                    ((HomeSearchActivity) getActivity()).setCurrentTab(4);
                }
            });
        } else if (vId == R.id.user_tab_live_label) {
            AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                @Override
                public void onAnimatedClick(View v, Animator animator) {
                    ((HomeSearchActivity) getActivity()).setCurrentTab(5);
                }
            });
        }
    }
    @Override
    protected SearchResultPresenter createPresenter() {
        return new SearchResultPresenter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getClsName() {
        return "GeneralFragment";
    }

    @Override
    public int getPageId() {
        return 30;
    }

    @Override
    public boolean canReportPv() {
        // Inside a MainTabFragment, page views count only while that parent's current tab index is
        // 3 and the base check also passes. In any other parent, or with no parent, only the base
        // check decides.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof MainTabFragment) {
            return super.canReportPv() && ((MainTabFragment) parentFragment).getCurrentTabIndex() == 3;
        }
        return super.canReportPv();
    }
}
