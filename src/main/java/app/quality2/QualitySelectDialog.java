/*
 * Bottom-sheet picker for playback quality, listing VideoQualityManager's qualities. newInstance
 * returns null unless auto switching is on and qualities exist. It stores a log label, an optional
 * tip, and the video's default type plus each URL type in the arguments. onCreateDialog builds the
 * sheet, passes those types to the adapter as allowed definitions and observes the view model so
 * the list redraws when quality changes. A click logs the switch and selects the quality in the
 * view model. The dialog closes only when that definition is allowed.
 */
package app.quality2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talriza.chat.R;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.recommend.popular.play.PlayViewModel;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.VideoUrlList;
import com.talriza.chat.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import app.base.page.BaseDialogFragment;

import app.util2.AndroidUtils;
import app.util2.ToastUtils2;

import quality.QualityAdapter;
import quality.SpaceItemDecoration;

import quality2.VideoQualityManager;

public class QualitySelectDialog extends BaseDialogFragment {

    QualityAdapter qualityAdapter;
    PlayViewModel qualityViewModel;
    /**
     * Tip text taken from the arguments. Any click sets it to null, so a later onResume does not
     * show it.
     */
    private String hideTips;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        if (null != context) {
            // Captured once when the sheet is built. Clicks never update it, so every logged
            // switch starts from this quality.
            currentQuality = VideoQualityManager.getInstance().getCurrentQuality();
            BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.NoBackGroundDialog);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_2, null);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Full screen width lets the sheet span the bottom edge.
                lp.width = AndroidUtils.getScreenWidth(getContext());
                window.setBackgroundDrawableResource(com.talriza.chat.net.R.color.transparent);
                window.setDimAmount(0);
                window.setAttributes(lp);
            }
            RecyclerView rcView = view.findViewById(R.id.rc_list);
            rcView.addItemDecoration(new SpaceItemDecoration(AndroidUtils.dpToPxInt(getContext(), 10)));
            rcView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            qualityAdapter = new QualityAdapter();
            Bundle arguments = getArguments();
            ArrayList<Integer> definitions = null;
            if (arguments != null) {
                definitions = arguments.getIntegerArrayList("quality_type");
                hideTips = arguments.getString("hide_Tips");
            }
            // definitions is null when there are no arguments or when newInstance had no URL list,
            // and it is passed on as is.
            qualityAdapter.setAllowedDefinitions(definitions);
            qualityAdapter.setData(VideoQualityManager.getInstance().getQualityList());
            rcView.setAdapter(qualityAdapter);
            qualityAdapter.setItemClickListener(this::onQualityClick);
            qualityViewModel = new ViewModelProvider(this).get(PlayViewModel.class);
            qualityViewModel.getQualityLiveData().observe(this, this::onQualityChanged);
            return dialog;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    private void onQualityChanged(Quality quality) {
        qualityAdapter.notifyDataSetChanged();
    }

    /**
     * position indexes the adapter's data list. Every click selects the quality in the view model.
     * An allowed definition shows the personal-setting toast and dismisses. A disallowed one keeps
     * the dialog open and names both the clicked quality and the adapter's selected one.
     */
    private void onQualityClick(View view, int position) {
        hideTips = null;
        Quality quality = qualityAdapter.getData().get(position);
        logQualitySwitch(quality);
        qualityViewModel.selectQuality(quality);
        if (qualityAdapter.isDefinitionAllowed(quality.getDefinitionType())) {
            showToastText(getString(R.string.player_setting_for_personal, quality.getTitle()));
            dismiss();
        } else {
            if (qualityAdapter.getSelectedQuality() != null) {
                showToastText(getString(R.string.player_setting_for_guest, quality.getTitle(), qualityAdapter.getSelectedQuality().getTitle()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hideTips != null) {
            // Once this preference flag is set to true, the tip is not shown again.
            if (!AppPreferences.getInstance().getBoolean("FIRST_SHOW_QUALITY_SEL", false)) {
                ToastUtils2.getInstance().show(getContext(), hideTips);
                AppPreferences.getInstance().putBoolean("FIRST_SHOW_QUALITY_SEL", true);
            }
        }
    }

    /**
     * Logs only when both the starting and the new quality exist. Missing arguments give the label
     * nullArgs, and arguments without log_txt give null.
     */
    private void logQualitySwitch(Quality newQuality) {
        if (null != currentQuality && null != newQuality) {
            Bundle args = getArguments();
            String logTxt = args == null ? "nullArgs" : args.getString("log_txt");
            Event1Min event = StatisticsManager.getInstance().createEventForType(100182);
            event.extra_1 = currentQuality.getTitleForLog();
            event.extra_2 = newQuality.getTitleForLog();
            event.item_type = logTxt;
            StatisticsManager.getInstance().reportEvent(event, false);
        }
    }

    private Quality currentQuality;

    public static QualitySelectDialog newInstance(String logTxt, AfVideoInfo videoInfo) {
        return newInstance(logTxt, null, videoInfo);
    }

    /**
     * Returns null when auto switching is off or the quality list is empty, so callers must check
     * the result. videoInfo must be non-null. The default type comes first, so default 1 with URL
     * types 2 and 3 gives [1, 2, 3]. Without a URL list no types are stored.
     */
    public static QualitySelectDialog newInstance(String logTxt, String hideTips, AfVideoInfo videoInfo) {
        if (!VideoQualityManager.getInstance().isAutoSwitch()) {
            return null;
        }
        if (VideoQualityManager.getInstance().getQualityList().isEmpty()) {
            return null;
        }

        QualitySelectDialog dialog = new QualitySelectDialog();
        Bundle arguments = new Bundle();
        if (logTxt != null) {
            arguments.putString("log_txt", logTxt);
        }
        if (hideTips != null) {
            arguments.putString("hide_Tips", hideTips);
        }
        List<VideoUrlList> videoUrlList = videoInfo.getVideoUrlList();
        ArrayList<Integer> list = new ArrayList<>();
        list.add(videoInfo.getDefaultType());
        if (videoUrlList != null) {
            for (VideoUrlList videoUrl : videoUrlList) {
                list.add(videoUrl.getType());
            }
            arguments.putIntegerArrayList("quality_type", list);
        }

        dialog.setArguments(arguments);
        return dialog;
    }
}
