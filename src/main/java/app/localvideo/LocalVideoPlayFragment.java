/*
 * Shows a vertical pager of local media items with a title bar, a back button and a play button.
 * The list arrives through an EventBus main-thread event, which fills the adapter and restores the
 * page index read from the fragment arguments. Page changes keep currentPosition and the title in
 * step. Back and play clicks go to a view model, shared with the activity when there is one, as a
 * finish signal or as the selected item. Visibility changes post a step to the next page.
 */
package app.localvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.talriza.chat.R;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;

import de.greenrobot.event.EventBus;

import app.player.MediaPagerAdapter;
import app.util2.AndroidUtils;

import java.util.ArrayList;

public class LocalVideoPlayFragment extends BaseFragment implements View.OnClickListener {
    private ArrayList<MediaInfo> mediaList;
    private int currentPosition;
    private ViewPager2 viewPager;
    private TextView titleView;
    private MediaPagerAdapter adapter;
    private LocalVideoPlayViewModel viewModel;

    /**
     * May run from initViews when the list already exists and again on each list event. The
     * adapter is created once and reused, and only its items are replaced.
     */
    private void setupPager(ViewPager2 viewPager2) {
        if (adapter == null) {
            adapter = new MediaPagerAdapter(this);
        }
        adapter.setItems(mediaList);
        viewPager2.setAdapter(adapter);
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
                updateTitle();
            }
        });
        updateTitle();
        // Jumps without animation only when the stored index fits the adapter: index 3 with 5
        // items jumps, but with 2 items it is skipped.
        if (currentPosition < adapter.getItemCount()) {
            viewPager2.setCurrentItem(currentPosition, false);
        }
    }

    private void initViews(View view) {
        RelativeLayout mTopBar = (RelativeLayout) view.findViewById(R.id.top_bar);
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.bringToFront();
        titleView = view.findViewById(com.talriza.chat.net.R.id.tv_title);
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        view.findViewById(R.id.play_btn).setOnClickListener(this);
        viewPager = view.findViewById(R.id.viewer_pager);
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        viewPager.setOffscreenPageLimit(1);
        // The pager is filled here only if a list event came before the view existed; otherwise
        // onEventMainThread fills it later.
        if (mediaList != null) setupPager(viewPager);
    }

    /**
     * Moves one page forward; any exception from the pager is ignored.
     */
    private void advancePage() {
        try {
            int current = viewPager.getCurrentItem();
            viewPager.setCurrentItem(current + 1);
        } catch (Exception ignored) {
        }
    }

    /**
     * Puts only the position in the arguments, and onCreate reads it back under the same key; the
     * items come through onEventMainThread.
     */
    public static LocalVideoPlayFragment newInstance(ArrayList<MediaInfo> mediaList, int position) {
        LocalVideoPlayFragment fragment = new LocalVideoPlayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("intent_key_position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void playCurrent() {
        // An out-of-range index or a missing list does nothing, so a play click before the list
        // arrives has no effect.
        if (currentPosition >= 0 && currentPosition < (mediaList == null ? 0 : mediaList.size())) {
            MediaInfo info = mediaList.get(currentPosition);
            if (viewModel != null) {
                viewModel.selectMedia(info);
            }
        }
    }

    private void updateTitle() {
        if (currentPosition >= 0 && currentPosition < (mediaList == null ? 0 : mediaList.size()) && titleView != null) {
            MediaInfo info = mediaList.get(currentPosition);
            // A null item or a null title shows as an empty title.
            String title = (info == null) ? "" : info.title;
            if (title == null) title = "";
            titleView.setText(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroyView; both must stay so events stop reaching this fragment.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentPosition = bundle.getInt("intent_key_position", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View recordVideoView = inflater.inflate(R.layout.activity_h5_video_demos, container, false);
        initViews(recordVideoView);
        return recordVideoView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        scheduleAdvance();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        scheduleAdvance();
    }

    /**
     * Posting defers the step until the pager's queued work runs, and nothing happens before the
     * view is created.
     */
    private void scheduleAdvance() {
        if (viewPager != null) {
            viewPager.post(this::advancePage);
        }
    }

    @Override
    public String getClsName() {
        return "LocalVideoPlayFragment";
    }

    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks that AndroidUtils reports as repeated within 1000 ms are dropped.
        if (AndroidUtils.isRepeatedClick(v, 1000L)) return;
        int id = v.getId();
        if (id == R.id.back_btn) {
            if (viewModel != null) {
                viewModel.finish();
            }
        } else if (id == R.id.play_btn) {
            playCurrent();
        }
    }

    /**
     * EventBus calls this on the main thread for a posted list. A null list becomes empty, so the
     * bounds checks see size zero.
     */
    public void onEventMainThread(ArrayList<MediaInfo> list) {
        mediaList = list;
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        // Before the view exists the list is only kept, and initViews builds the pager from it.
        if (viewPager != null) {
            setupPager(viewPager);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to getActivity() when it is non-null, otherwise to this fragment.
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(LocalVideoPlayViewModel.class);
        } else {
            viewModel = new ViewModelProvider(this).get(LocalVideoPlayViewModel.class);
        }
    }
}
