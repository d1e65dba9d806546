/*
 * Shows a full-screen start ad picked by an ad id from the launch intent, then closes itself.
 * loadAdFromIntent takes the AdProvider for that id from AdConfigHelper and chooses a path from
 * the config's priority. At priority 1 it loads the cached image with Glide and runs its own
 * once-a-second countdown through the main-thread handler, closing when the show time runs out.
 * Otherwise a TornetraAdProvider binds its own view, and its listener callbacks report events and
 * close the page. Every close goes through the overridden finish, which tells AdConfigHelper the
 * ad was dismissed.
 */
package com.talriza.chat.ad.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tn.libad.AdContentView;
import com.tn.libad.AdInfo2;
import com.tn.libad.AdProvider;
import com.tn.libad.ViewBinderConfig;
import com.tn.libad.ViewListener2;
import com.tn.libad.config.room.AdConfigData;
import com.tn.libad.impl.TornetraAdProvider;
import com.tn.libad.impl.pdb.bean.PdbAssets;
import com.tn.libad.impl.pdb.bean.PdbImg;
import com.tn.libad.impl.pdb.bean.PdbOtherData;
import com.tn.libad.impl.pdb.room.PdbAdInfo;
import com.talriza.chat.R;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.message.Router;
import com.talriza.chat.room.ad.AdConfigHelper;

import java.util.Iterator;
import java.util.List;

import app.util2.AndroidUtils;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import app.base.page.BasePageActivity;

/**
 * 开屏广告
 */
public class AdActivity extends BasePageActivity implements View.OnClickListener {
    /**
     * Created on the first image click and reused after that; permission results are forwarded to
     * it in onRequestPermissionsResult.
     */
    private Router router;
    /**
     * When true, an image click leaves the page open and a handled permission result closes it
     * instead; kept across recreation through the saved-state bundle.
     */
    private boolean cantFinish;

    private ImageView adImageView;
    private TextView adTagView;
    private FrameLayout adContainer;
    private TextView countdownView;

    /**
     * Set from SystemClock.elapsedRealtime when the countdown starts; that clock is monotonic, so
     * wall-clock changes don't stretch or cut the ad.
     */
    private long startTime;
    private AdConfigData adConfig;
    /**
     * Set only on the priority-1 path; otherwise it stays null, and trackAdEvent and finish pass
     * that null on.
     */
    private PdbAdInfo pdbAdInfo;
    private AdProvider adProvider;

    /**
     * Drives the countdown: each 0x0a message refreshes the label and then either posts the next
     * tick one second later or closes the page.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x0a) {
                if (hasRemainingShowTime()) {
                    scheduleCountdownTick();
                } else {
                    finish();
                }
            }
        }
    };

    /**
     * Counts whole elapsed seconds. With a show time of 5: after about 1 s, duration is 1, the
     * label reads 4 and it returns true; after about 5 s, duration is 5, the label reads 0 and 5 <
     * 5 gives false, so the handler finishes.
     */
    private boolean hasRemainingShowTime() {
        int duration = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        long remainingTime = adConfig.getShowTime() - duration;
        // Once past the end, for example duration 6 with show time 5, it returns false without
        // writing a negative count.
        if (remainingTime < 0) return false;
        countdownView.setText(getString(R.string.afs_ad_countdown, remainingTime));
        return duration < (adConfig == null ? 0 : adConfig.getShowTime());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 关闭默认转场动画
        overridePendingTransition(0, 0);

        // 状态栏不透明
        setTranslucentStatus(false);

        setContentView(R.layout.layout_ad_activity);

        loadAdFromIntent(getIntent());
    }

    private void loadAdFromIntent(Intent intent) {
        if (intent == null) return;
        String adId = intent.getStringExtra("key_ad_id");
        // When no provider or no ad info is found for this id, the page closes at once without
        // showing anything.
        adProvider = AdConfigHelper.getInstance().takeAdProvider(adId);
        AdInfo2 adInfo = adProvider == null ? null : adProvider.getAdInfo();
        if (adInfo == null) {
            finish();
            return;
        }
        adConfig = adInfo.getConfig();
        countdownView = findViewById(R.id.tv_ad_countdown);
        countdownView.setOnClickListener(this);
        // Shows the full show time before the first tick; each tick overwrites it later.
        countdownView.setText(getString(R.string.afs_ad_countdown, adConfig.getShowTime()));
        // Priority 1 renders the cached image here. Otherwise a TornetraAdProvider binds its own
        // view and drives reporting and closing through the listener.
        if (adConfig.getAdvertPriority() == 1) {
            FrameLayout container = findViewById(R.id.cv_ad_max_size_container);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the container fills the height for the
            // image layout.
            params.height = -1;
            container.setLayoutParams(params);

            // attachToRoot is true, so the inflated views join the container and can be found from
            // the activity.
            LayoutInflater.from(this).inflate(R.layout.layout_ad_image_container, container, true);
            adContainer = findViewById(R.id.fl_ad_container);
            adTagView = findViewById(R.id.tv_ad_tag);
            adImageView = findViewById(R.id.iv_ad_image);
            adImageView.setOnClickListener(this);

            // Priority-1 content is read as a PdbAdInfo from the first slot.
            pdbAdInfo = (PdbAdInfo) adInfo.getContent().get(0);
            // True only means the Glide request was queued. The image arrives later through
            // onAdImageReady or onAdLoadFailed, so state 1 here marks the request and state 2
            // marks the loaded image.
            if (loadAdImage(pdbAdInfo)) {
                pdbAdInfo.setShowState(1);
                adProvider.updateAdInfo(adInfo);
                reportShown();
                postStartCountdown();
            } else {
                finish();
            }
        } else if (adProvider instanceof TornetraAdProvider) {
            // This path schedules no countdown tick, so the page stays open until onAdClicked or
            // onViewHidden closes it. A provider that is neither priority 1 nor a
            // TornetraAdProvider gets no view.
            ViewBinderConfig config = new ViewBinderConfig.Builder(R.layout.afs_ad_view_big)
                    .setListener(new ViewListener2() {
                        @Override
                        public void onAdExposed() {
                        }

                        @Override
                        public void onAdReleased() {
                            // Event type 1 plus reportShown matches what the image path sends, so
                            // reports from both paths line up.
                            reportEvent(1);
                            reportShown();
                        }

                        @Override
                        public void onAdClicked() {
                            reportEvent(4);
                            finish();
                        }

                        @Override
                        public void onViewHidden() {
                            // Through dismissAd, a hidden view counts as event 3 and closes the
                            // page, the same as tapping the countdown.
                            dismissAd();
                        }

                        @Override
                        public void onAdClosed() {
                            reportEvent(2);
                        }

                        // Unlike trackAdEvent, this sends error code 0 and a null bid id, because
                        // this path has no PdbAdInfo.
                        private void reportEvent(int eventType) {
                            AdConfigHelper.getInstance().reportAdEvent(adConfig.getAdvertPriority() - 1,
                                    adConfig.getAdvertId(), eventType, 0, 0, adProvider.getAdInfo().getSessionId(),
                                    null);
                        }
                    })
                    .build();
            AdContentView adView = findViewById(R.id.cv_ad_max_size_container);
            adProvider.bindAdView(adView, adInfo, config);
            countdownView.setVisibility(View.GONE);
        }
    }

    /**
     * Calls fetchStartAd(5); reached right after the image request is queued and from the
     * provider's onAdReleased callback.
     */
    private void reportShown() {
        AdConfigHelper.getInstance().fetchStartAd(5);
    }

    private void postStartCountdown() {
        // View.post runs startCountdown on a later main-thread pass, after onCreate has returned.
        countdownView.post(this::startCountdown);
    }

    private void startCountdown() {
        // A show time of zero or less closes the page with no tick.
        if ((adConfig == null ? 0 : adConfig.getShowTime()) <= 0) {
            finish();
        } else {
            // onAdShown is reported before the clock starts, and the first tick comes about one
            // second after this point.
            AdConfigHelper.getInstance().onAdShown(getApplicationContext(), pdbAdInfo,
                    "START");
            startTime = SystemClock.elapsedRealtime();
            scheduleCountdownTick();
        }
    }

    public static void startAd(Context context, String adId) {
        // A null context falls back to the application from Utils.getApp(). FLAG_ACTIVITY_NEW_TASK
        // lets a non-activity context start the page.
        if (context == null) {
            context = Utils.getApp();
        }
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra("key_ad_id", adId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void onAdLoadFailed() {
        // Sends event type 1 with error code 9000, while a successful load sends event type 1 with
        // 0.
        trackAdEvent(1, 9000);
        finish();
    }

    private void onAdImageReady() {
        AdInfo2 adInfo = adProvider.getAdInfo();
        if (pdbAdInfo != null) {
            // Moves the ad from state 1, set when the request was queued, to state 2 now that the
            // image is on screen, and passes the change to the provider.
            pdbAdInfo.setShowState(2);
            if (adInfo != null) adProvider.updateAdInfo(adInfo);
            PdbOtherData pdbAdInfoTag = pdbAdInfo.getPdbAdInfoTag();
            // The tag label shows only for a non-empty tag value; otherwise it is removed from the
            // layout.
            if (pdbAdInfoTag == null || TextUtils.isEmpty(pdbAdInfoTag.getValue())) {
                adTagView.setVisibility(View.GONE);
            } else {
                adTagView.setText(pdbAdInfoTag.getValue());
                adTagView.setVisibility(View.VISIBLE);
            }
        }
        trackAdEvent(1, 0);
    }

    /**
     * Report for the image path: the priority minus one, the advert id, the event and error code,
     * the provider session id and the bid id, each id null when its source is missing.
     */
    private void trackAdEvent(int eventType, int errorCode) {
        AdInfo2 adInfo = adProvider.getAdInfo();
        String bidId = pdbAdInfo == null ? null : pdbAdInfo.getBidId();
        String sessionId = adInfo == null ? null : adInfo.getSessionId();
        AdConfigHelper.getInstance().reportAdEvent(adConfig.getAdvertPriority() - 1,
                adConfig.getAdvertId(), eventType, errorCode, 0, sessionId, bidId);
    }

    /**
     * Returns false for a null ad, no assets, no asset with an image, or an empty URL or local
     * file; otherwise it starts the load and returns true before the result is known.
     */
    private boolean loadAdImage(PdbAdInfo adInfo) {
        if (adInfo == null) return false;
        PdbImg imgInfo = null;
        List<PdbAssets> assets = adInfo.getAssets();
        if (assets == null || assets.isEmpty()) return false;
        // Stops at the first asset whose image is non-null; if none has one, imgInfo stays null
        // and the check below returns false.
        for (PdbAssets asset : assets) {
            imgInfo = asset.getImg();
            if (imgInfo == null) continue;
            break;
        }
        if (imgInfo == null || TextUtils.isEmpty(imgInfo.getUrl())
                || TextUtils.isEmpty(imgInfo.getLocalFile())) return false;
        String url = imgInfo.getUrl();
        // The URL only picks the decoder. One that ends in .gif, or has .gif followed by a query
        // string, loads as an animated GifDrawable, and anything else as a plain Drawable. Both
        // branches load the local file, not the URL.
        if (url.endsWith(".gif") || url.contains(".gif?")) {
            GlideHelper.getRequestManager(this)
                    .asGif()
                    .load(imgInfo.getLocalFile())
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            onAdImageReady();
                            // Returning false from these listeners lets Glide go on and update
                            // adImageView itself after the callback.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            onAdLoadFailed();
                            return false;
                        }
                    })
                    .into(adImageView);
        } else {
            GlideHelper.getRequestManager(this)
                    .load(imgInfo.getLocalFile())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            onAdImageReady();
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            onAdLoadFailed();
                            return false;
                        }
                    })
                    .into(adImageView);
        }
        return true;
    }

    private void scheduleCountdownTick() {
        if (handler != null) {
            // Ticks are one second apart; onDestroy removes any that are still pending.
            handler.sendEmptyMessageDelayed(0x0a, 1000);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish call from any path; pdbAdInfo is null on the provider path and when
        // no ad was loaded.
        AdConfigHelper.getInstance().onAdDismissed(pdbAdInfo);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The countdown label also works as a skip button.
        if (id == R.id.tv_ad_countdown) {
            dismissAd();
        } else if (id == R.id.iv_ad_image) {
            // A click within 2000 ms of the last one on this view is ignored, so the ad isn't
            // opened twice.
            if (AndroidUtils.isRepeatedClick(v, 2000)) return;
            trackAdEvent(2, 0);
            if (router == null) {
                router = new Router("ad");
            }
            // AdConfigHelper opens the ad with the router; afterwards the page closes unless
            // cantFinish keeps it open.
            AdConfigHelper.getInstance().showAd(this, pdbAdInfo, router, "START");
            if (!cantFinish) {
                finish();
            }
        }
    }

    private void dismissAd() {
        trackAdEvent(3, 0);
        finish();
    }

    @Override
    public int getPageId() {
        return 64;
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            cantFinish = savedInstanceState.getBoolean("cantFinish");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes the page only when the router reports it handled the result, with ComeFrom.AD as
        // origin, and cantFinish is set.
        if (router != null && router.onPermissionResult(this, requestCode, permissions,
                grantResults, ComeFrom.AD)) {
            if (cantFinish) {
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        if (outBundle != null) {
            outBundle.putBoolean("cantFinish", cantFinish);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance loads the ad named in the new intent into the same views.
        loadAdFromIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending ticks so the handler can't call finish after the page is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        if (adProvider != null) {
            adProvider.release();
        }
    }

    @Override
    public boolean isTranslucent() {
        return false;
    }
}
