/*
 * Lists the player's video qualities and stores the user's pick in the shared player config, which
 * comes from an ARouter provider. initArguments reads the quality list and the current quality
 * from that config, or finishes the activity when no provider is found. initData sets up the
 * toolbar and a vertical list with its adapter, and initView fills the adapter with the qualities.
 * Tapping a row changes the config's quality. On finish, a statistics event records the old and
 * new quality titles, but only when the definition type changed.
 */
package com.talriza.chat.me.setting.settings.quality;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tn.lib.view.ToolBar;
import com.tn.module.video.api.IPopularProvider;
import com.tn.module.video.api.Quality;
import com.talriza.chat.R;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import quality.QualityAdapter;
import json.JsonUtils;
import com.google.gson.reflect.TypeToken;
import app.base.page.BaseActivity;
import app.video.player.QualitySelector;

import java.util.List;

public class QualitySettingActivity extends BaseActivity {

    private ToolBar toolBar;
    private QualityAdapter adapter;
    private List<Quality> qualities;
    /**
     * Snapshot of the quality when the page opened. reportQualityChange compares it against the
     * config at finish, and it stays null when no provider was found, which turns reporting off.
     */
    private Quality originalQuality;

    private void onQualityItemClick(View view, int position) {
        if (popularProvider != null) {
            // The tapped quality goes straight into the shared player config, and then every row
            // is redrawn.
            // The rows are the bean copies of the player's qualities: the one of the same
            // definition type is selected.
            int type = adapter.getData().get(position).getDefinitionType();
            for (Quality quality : popularProvider.getPlayerConfig().getQualities()) {
                if (quality.getDefinitionType() == type) {
                    popularProvider.getPlayerConfig().selectQuality(quality);
                    break;
                }
            }
        }
        // Runs even without a provider, so the list is redrawn on every tap.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // adapter is created in initData, so this relies on initData running first. qualities
        // stays null when no provider was found.
        // The adapter lists the player config's qualities as its bean type (the same JSON fields).
        adapter.setData(JsonUtils.fromJson(JsonUtils.toJson(qualities),
                new TypeToken<List<com.talriza.chat.expose.recommend.bean.Quality>>() { }.getType()));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        toolBar = findViewById(R.id.toolbar);
        toolBar.setTitleText(R.string.me_setting_quality);
        // Clicking anywhere on the toolbar goes back through onBackPressed.
        toolBar.setOnClickListener(this::onBackClicked);

        RecyclerView recyclerView = findViewById(R.id.rv_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new QualityAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this::onQualityItemClick);
    }

    @Override
    public int getPageId() {
        return 86;
    }

    @Override
    protected boolean isPageLogEnabled() {
        return true;
    }

    /**
     * Field initializers run when the activity object is constructed, so this lookup has already
     * happened before any of the init callbacks read it. The code treats null as no provider.
     */
    IPopularProvider popularProvider =
            (IPopularProvider) ARouter.getInstance().navigation(IPopularProvider.class);

    @Override
    protected void initArguments(Bundle bundle) {
        setContentView(R.layout.activity_quality_setting);
        setTranslucentStatus(true, true);
        if (popularProvider != null) {
            QualitySelector selector = popularProvider.getPlayerConfig();
            qualities = selector.getQualities();
            originalQuality = selector.getCurrentQuality();
        } else {
            // Finishing here also calls reportQualityChange, which does nothing because
            // originalQuality was never set.
            this.finish();
        }
    }

    @Override
    public void finish() {
        // Reporting comes before super.finish, so every way of leaving the page through finish,
        // including back, compares the qualities once.
        reportQualityChange();
        super.finish();
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void reportQualityChange() {
        if (originalQuality != null && popularProvider != null) {
            Quality currentQuality = popularProvider.getPlayerConfig().getCurrentQuality();
            // Only the definition type is compared. Picking a different row of the same type, or
            // none, sends no event.
            if (originalQuality.getDefinitionType() ==
                    currentQuality.getDefinitionType()) {
                return ;
            }
            Event1Min eventMin =
                    StatisticsManager.getInstance().createEventForType(100182);
            eventMin.extra_1 = originalQuality.getTitleForLog();
            eventMin.extra_2 = currentQuality.getTitleForLog();
            StatisticsManager.getInstance().sendOrQueue(eventMin, false);
        }
    }
}
