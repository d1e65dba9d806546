/*
 * Shows a vertical list of recommended users in which the follow button follows a user and tapping
 * the name opens that user's profile. The adapter starts from the users cached in FollowManager.
 * When the isMine argument is set, FollowPresenter loads fresh recommendations, which return
 * through the HomeFeedListener callbacks onUsersLoaded and onError. Follow answers are posted on
 * EventBus as MeChangeInfo, and this fragment also receives them in onEventMainThread to update
 * its own rows after a one-second delay. onCreate registers with the bus and builds the presenter,
 * onCreateView reads the arguments and builds the adapter, and onDestroy clears the adapter. For
 * that reason, every late callback checks the adapter for null.
 */
package com.talriza.chat.me.association.relation.recommend;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.page.BaseFragmentWithActivity;
import app.callback3.HomeFeedListener;
import app.follow.FollowPresenter;
import app.follow.ui.RecommendListAdapter;
import app.ui.recycler.GestureItemTouchListener;
import app.ui.recycler.ItemClickListener;

import com.airbnb.lottie.LottieAnimationView;
import com.talriza.chat.R;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import de.greenrobot.event.EventBus;

import follow.FollowManager;

import java.util.ArrayList;
import java.util.List;

public class PersonRecommendFragment extends BaseFragmentWithActivity implements HomeFeedListener {
    private RecyclerView recyclerView;

    private RecommendListAdapter recommendAdapter;
    private FollowPresenter followPresenter;
    private LottieAnimationView followAnimation = null;
    private String fromSource;
    private boolean logPageView = false;

    /**
     * onCreateView reads these arguments back under the same keys, and "Metadata" holds isMine. from is
     * stored only when non-null, so fromSource stays null otherwise.
     */
    public static PersonRecommendFragment newInstance(boolean showHeader, boolean isMine, boolean logPageView, String from) {
        PersonRecommendFragment fragment = new PersonRecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_header", showHeader);
        bundle.putBoolean("args_log_pv", logPageView);
        bundle.putBoolean("Metadata", isMine);
        if (from != null) {
            bundle.putString("from", from);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean shouldTrackPv() {
        // logPageView is read from the arguments only in onCreateView, so this returns false until that has
        // run.
        return logPageView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy. The presenter is created before the superclass
        // call.
        EventBus.getDefault().register(this);
        followPresenter = new FollowPresenter(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // Inflates the layout by its numeric resource id. The layout must contain
        // recycler_recommend.
        View view = inflater.inflate(2131558911, container, false);
        recyclerView = view.findViewById(R.id.recycler_recommend);



        if (context != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }

        boolean showHeader = false;
        boolean isMine = false;
        Bundle args = getArguments();
        if (args != null) {
            showHeader = args.getBoolean("show_header");
            isMine = args.getBoolean("Metadata");
            logPageView = args.getBoolean("args_log_pv");
            fromSource = args.getString("from");
        }
        // With the header hidden, all four paddings are cleared, so rows start at the top edge.
        if (!showHeader) {
            recyclerView.setPadding(0, 0, 0, 0);
        }
        // Seeding from the shared cache lets the list show the last known users before any reload
        // completes.
        recommendAdapter = new RecommendListAdapter(FollowManager.getInstance().getUsers(), showHeader, false);
        recommendAdapter.setHighlightColors(new int[] {R.id.img_btn_follow, R.id.tv_name});
        recyclerView.setAdapter(recommendAdapter);
        // This replaces the manager set above. LinearLayoutManager defaults to vertical, so the
        // list keeps its orientation.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addOnItemTouchListener(new ItemClickListener<AfUserInfo>(getContext(), recommendAdapter, new GestureItemTouchListener.OnItemChildClickListener<AfUserInfo>() {
            @Override
            public boolean onItemChildClick(View childView, int viewId, AfUserInfo item, int position) {
                // Any child click first stops an animation left running by an earlier follow tap.
                if (followAnimation != null) {
                    followAnimation.cancelAnimation();
                    followAnimation = null;
                }
                // A click flagged as too fast is consumed with no action.
                if (lifecycleObserver.isFastClick(childView)) {
                    return true;
                }
                if (viewId == R.id.img_btn_follow) {
                    // Only users not yet followed react. A tap on an already followed user's
                    // button falls through and returns false. The animation view is kept so that
                    // the next click can cancel it.
                    if (!item.isFollow()) {
                        StatisticsManager.reportItemType(100068, fromSource);
                        followAnimation = childView.findViewById(R.id.img_btn_follow);
                        followAnimation.setAnimation("animation_follow_data.json");
                        followAnimation.playAnimation();
                        followPresenter.followUser(item.getUserId(), true);
                        return true;
                    }
                }  else if (viewId == R.id.tv_name){
                    PersonActivity.startPersonPageDefault(getActivity(), item);
                    return true;
                }
                return false;
            }
        }));



        // Without isMine, no request is made and the list shows only cached users. With it, the
        // footer stays visible until onUsersLoaded or onError hides it.
        if (isMine) {
            followPresenter.loadRecommendedUsers(false);
            recommendAdapter.setLoadingFooter(true);
            recommendAdapter.notifyDataSetChanged();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is cleared after the superclass call. Presenter callbacks and the delayed
        // runnable test for null instead of touching a dead adapter.
        recommendAdapter = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onMessage(String messageText) {
        // The message text is taken as a user id. The event goes to every bus subscriber, this
        // fragment included.
        MeChangeInfo eventMessage = MeChangeInfo.fromUserId(messageText, false);
        EventBus.getDefault().post(eventMessage);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Code 110000 shows the token-expired string, -99 shows the network-unavailable string,
        // and any other code shows the server's own message.
        if (errorCode == 110000) {
            showToastRes(com.talriza.chat.net.R.string.base_token_expired);
        } else if (errorCode == -99) {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
        } else {
            showToast(errorMessage);
        }

        // The loading footer is hidden after any error. The null check covers errors that
        // arrive after onDestroy.
        if (recommendAdapter != null) {
            recommendAdapter.setLoadingFooter(false);
            recommendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVideoListLoaded(ArrayList<AfVideoInfo> list, boolean isReset) {

    }

    @Override
    public void onNameListLoaded(List<String> list) {
    }

    @Override
    public void onHistoryLoaded(List<String> list) {

    }

    /**
     * With greenrobot EventBus, this method name makes delivery happen on the main thread, so new
     * Handler() posts to the main looper. Only events with a request type are applied. After 1000
     * ms, the row for event.getUserId() is marked followed unless the event is an unfollow
     * request.
     */
    public void onEventMainThread(final MeChangeInfo event) {
        if (event != null && event.hasReqType()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (recommendAdapter != null) {
                        recommendAdapter.updateFollow(event.getUserId(), !event.isUnfollowRequest());
                    }
                }
            }, 1000);
        }
    }

    /**
     * Set for the length of one update, so a call arriving while another is in progress is dropped
     * rather than queued.
     */
    private volatile boolean isLoading = false;

    @Override
    public void onUsersLoaded(List<AfUserInfo> list, boolean isReset) {
        if (isLoading) {
            return;
        }

        isLoading = true;

        // The shared cache is updated first, so an adapter built later in onCreateView starts from this
        // list. isReset is not used.
        FollowManager.getInstance().updateUsers(list);

        if (recommendAdapter != null) {
            // The adapter's list is replaced with this page, and the footer is hidden because
            // loading has ended.
            recommendAdapter.setData(list, false);
            recommendAdapter.setLoadingFooter(false);
            recommendAdapter.notifyDataSetChanged();
        }

        isLoading = false;
    }

    @Override
    public String getClsName() {
        return "PersonRecommendFragment";
    }

    @Override
    public int getPageId() {
        return 53;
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
    public void onPageChanged(int postPosition) {

    }
}
