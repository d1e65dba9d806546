/*
 * Builds a full-screen pager of video pages, then lays a back arrow and an edit button over it.
 * onCreate fills items and gets the activity-scoped AlbumVideoViewModel. onCreateView builds the
 * pager and the two buttons, which read items and the pager. onViewCreated then moves the pager to
 * the starting page. Only onCreate adds to items, so the adapter's page count and the edit
 * button's bounds check read the same list.
 */
package albumlist;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.talriza.chat.R;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.player.VideoPlayerFragment;
import de.greenrobot.event.EventBus;

/**
 * The album's videos, one page each (VideoPlayerFragment, which takes the shared player while it is
 * on screen), opened at the tapped position. Without a list of its own it shows the album list that
 * AlbumFragment posted (sticky) before opening the page. Back asks the page to leave; the edit
 * button picks the video on screen (AlbumVideoViewModel).
 */
public class AlbumVideoListFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_LIST = "args_key_list";
    private static final String ARG_POSITION = "args_key_position";

    /**
     * Filled only in onCreate; the adapter and the edit button both index into it, so each page
     * and the video picked for it stay in step.
     */
    private final List<MediaInfo> items = new ArrayList<>();
    /**
     * Start page taken from the arguments, or 0 when there are none; onViewCreated applies it.
     */
    private int position;
    /**
     * Obtained from the activity's ViewModelProvider, so the host observing the same
     * AlbumVideoViewModel receives both the finish request and the pick.
     */
    private AlbumVideoViewModel viewModel;
    /**
     * Kept so the edit button can ask which page is on screen.
     */
    private ViewPager2 pager;

    /**
     * A null list leaves ARG_LIST out of the bundle, which makes onCreate fall back to the sticky
     * list.
     */
    public static AlbumVideoListFragment newInstance(List<MediaInfo> list, int position) {
        AlbumVideoListFragment fragment = new AlbumVideoListFragment();
        Bundle bundle = new Bundle();
        if (list != null) {
            // The list is copied into an ArrayList, which is Serializable, so the bundle holds its
            // own list rather than the caller's.
            bundle.putSerializable(ARG_LIST, new ArrayList<>(list));
        }
        bundle.putInt(ARG_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        Serializable list = bundle == null ? null : bundle.getSerializable(ARG_LIST);
        // Missing arguments or a missing key both give page 0.
        position = bundle == null ? 0 : bundle.getInt(ARG_POSITION, 0);
        // A list in the arguments takes priority; the sticky event is read only when there is
        // none.
        if (list instanceof List) {
            items.addAll((List<MediaInfo>) list);
        } else {
            // Sticky events are keyed by exact class, so this returns the last ArrayList posted
            // sticky to the default bus. Only its MediaInfo elements are kept; for example, three
            // entries with one non-MediaInfo among them give two pages.
            Object sticky = EventBus.getDefault().getStickyEvent(ArrayList.class);
            if (sticky instanceof List) {
                for (Object o : (List<?>) sticky) {
                    if (o instanceof MediaInfo) {
                        items.add((MediaInfo) o);
                    }
                }
            }
        }
        viewModel = new ViewModelProvider(requireActivity()).get(AlbumVideoViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager2(inflater.getContext());
        // FragmentStateAdapter ties the pages to this fragment's lifecycle and rebuilds each page
        // from items by index when it is needed.
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int index) {
                return VideoPlayerFragment.newInstance(items.get(index), index);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        // The pager is added first, so the back and edit views added after it are drawn on top.
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int pad = dp(16);
        TextView back = new TextView(inflater.getContext());
        back.setText("\u2190");
        back.setTextColor(Color.WHITE);
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        back.setPadding(pad, pad, pad, pad);
        // Back only posts the finish request; the host watching getFinishEvent does the actual
        // leaving.
        back.setOnClickListener(v -> viewModel.finish());
        root.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        TextView edit = new TextView(inflater.getContext());
        edit.setText(R.string.edit);
        edit.setTextColor(Color.WHITE);
        edit.setBackgroundColor(Color.parseColor("#FFFE2C55"));
        // With pad at 16dp, this gives 32dp on each side and 8dp at top and bottom.
        edit.setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
        edit.setOnClickListener(v -> {
            // With no items the pager reports page 0, so the range check skips the pick in that
            // case.
            int current = pager.getCurrentItem();
            if (current >= 0 && current < items.size()) {
                viewModel.select(items.get(current));
            }
        });
        FrameLayout.LayoutParams editParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        // The bottom margin is three times pad (48dp), which lifts the button above the bottom
        // edge.
        editParams.setMargins(pad, pad, pad, pad * 3);
        root.addView(edit, editParams);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Page 0 is where the pager starts anyway, so only a later page within range is set. An
        // out-of-range value, such as 5 with three items, stays on page 0. Passing false jumps to
        // the page without a scroll animation.
        if (position > 0 && position < items.size()) {
            pager.setCurrentItem(position, false);
        }
    }

    /**
     * Converts dp to pixels using the display density and truncates the result; for example, 16 at
     * density 2.75 gives 44.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
