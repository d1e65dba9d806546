/*
 * Binds a list of music entries to rows that show title, artist, an mm:ss duration, cover, source
 * logo, and collect, subscribe, download and play state, and for expanded rows drives a waveform
 * view. Expanding a row builds its waveform on an io thread through WaveSubscriber. Back on the
 * main thread, the adapter reports the view as ready, then starts or stops a progress loop
 * depending on the entry's playing flag and the listener's canPlayMusic. The loop is one
 * HandlerThread shared by the whole adapter: startLoop always tears down the previous loop first,
 * and stopLoop, release and detaching from the RecyclerView end it. Touches on the waveform report
 * a new start offset to the listener and restart the loop.
 */
package com.talriza.chat.camera.music.adapter;

import io.reactivex.rxjava3.functions.Consumer;
import app.camera.music.ProgressListener;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.BaseListAdapter;

import app.camera.music.MusicPlayerListener;

import com.talriza.chat.R;
import com.talriza.chat.camera.recorder.common.util.MusicQuery;
import com.talriza.chat.camera.widget.MusicWaveView;
import com.talriza.chat.camera.widget.WaveTouchCallback;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.CommonUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

public class MusicListAdapter extends BaseListAdapter<MusicViewHolder, List<MusicQuery.MediaEntity>, MusicPlayerListener> {
    /**
     * Also read by WaveSubscriber, which passes its inverse to the waveform; a change affects only
     * rows bound afterwards.
     */
    boolean showCollect;
    /**
     * Data index of the row marked as playing, or -1 while no row is.
     */
    private int playingPosition = -1;
    private int expandedPosition = -1;
    private int waveDurationMs = 15 * 1000;
    private int pendingPosition = -1;

    /**
     * The single waveform preparation in flight; each prepareWave disposes the previous one, so an
     * older row cannot report ready or start the loop late.
     */
    private Disposable playDisposable;
    private String keyword;
    private String sourceTitle;
    private boolean defaultList;

    /**
     * Turns milliseconds into zero-padded minutes and seconds, with minutes not capped: 125000
     * gives 125 s, shown as 02:05, and 6000000 gives 100:00.
     */
    private String formatDuration(int duration){
        int sec = duration / 1000;
        int min = sec / 60;
        int second = sec % 60;
        return String.format(Locale.getDefault(),  "%1$02d:%2$02d", min, second);
    }

    /**
     * Emits one value once the waveform for one entry is built, so the consumer in prepareWave
     * runs once per preparation; keeps the row's holder, entity and index for the touch callback.
     */
    class WaveSubscriber implements ObservableOnSubscribe<Integer> {

        final MusicViewHolder holder;
        final MusicQuery.MediaEntity entity;
        final int position;
        final MusicListAdapter adapter;

        WaveSubscriber(MusicListAdapter adapter, MusicViewHolder holder, MusicQuery.MediaEntity entity, int position) {
            this.adapter = adapter;
            this.holder = holder;
            this.entity = entity;
            this.position = position;
        }

        @Override
        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
            // Builds the waveform with a 3000 value and the touch callback; this runs on the io
            // thread chosen in prepareWave, so the emission follows only after it returns.
            holder.waveView.initWaveArray(entity,
                                          entity.duration,
                                          3 * 1000, new WaveCallback(this), !showCollect);
            emitter.onNext(1);
            emitter.onComplete();
        }

        class WaveCallback implements WaveTouchCallback {
            final WaveSubscriber subscriber;

            WaveCallback(WaveSubscriber subscriber) {
                this.subscriber = subscriber;
            }

            @Override
            public void onTouchUp(float cal) {
                // The touched fraction of the track is kept, so a later bind restores the start
                // marker from lastStartCal.
                subscriber.entity.lastStartCal = cal;
                if (adapter.itemClickListener != null) {
                    // The listener gets the offset in milliseconds: for example, cal 0.25 on a
                    // 200000 ms track gives 50000.
                    adapter.itemClickListener.onMusicStop(position, (int) (cal * subscriber.entity.duration));
                }
                // Restarts progress polling from the new point, since onStart below stopped it
                // when the touch began.
                adapter.startLoop(subscriber.holder.waveView,  subscriber.position);
            }

            @Override
            public void onStart() {
                if (adapter.itemClickListener != null) {
                    adapter.itemClickListener.onMusicStart();
                }
                // While the touch is in progress, the play marker is reset to the beginning and
                // polling is halted, so progress updates do not move the marker under the finger.
                subscriber.holder.waveView.updatePlayIndex(0);
                adapter.stopLoop(subscriber.position);
            }
        }
    }

    private Handler loopHandler;
    private HandlerThread loopThread;

    private void prepareWave(int position, MusicViewHolder holder, MusicQuery.MediaEntity entity) {
        // A negative saved start means none is set yet: it is clamped to 0 and the play marker is
        // reset before the start marker is applied.
        if (entity.lastStartCal < 0) {
            entity.lastStartCal = 0;
            holder.waveView.updatePlayIndex(0);
        }
        holder.waveView.updateStartIndex(entity.lastStartCal);
        if (playDisposable != null && !playDisposable.isDisposed()) {
            playDisposable.dispose();
        }

        // The waveform is built off the main thread, and the consumer below runs on the main
        // thread.
        playDisposable = Observable.create(new WaveSubscriber(this, holder, entity, position)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Queues onViewReady on the view's UI queue instead of calling it immediately
                // inside this callback.
                holder.waveView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyViewReady(entity);
                    }
                });
                // Polling runs only for a playing entry, and when a listener is set, only while
                // that listener says music can play; otherwise any running loop is stopped.
                if (entity.is_playing) {
                    if (itemClickListener != null) {
                        if(itemClickListener.canPlayMusic()) {
                            startLoop(holder.waveView, position);
                        }else{
                            stopLoop(position);
                        }
                    } else {
                        startLoop(holder.waveView, position);
                    }
                }else{
                    stopLoop(position);
                }
            }

            private void notifyViewReady(MusicQuery.MediaEntity entity) {
                if(itemClickListener != null){
                    itemClickListener.onViewReady(entity);
                }
            }
        });
    }


    final void startLoop(MusicWaveView waveView, final int position) {
        if (waveView == null) {
            return;
        }
        // Stopping first leaves loopThread null, so each call starts a new thread named after the
        // position, and only one loop exists at a time.
        stopLoop(-1);
        if (loopThread == null) {
            loopThread = new HandlerThread("loop:" + position);
            loopThread.start();
            // Polls the playback progress every 100 ms until the end is reached.
            loopHandler = new Handler(loopThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    final Handler self = this;
                    // Message code 12 is the poll tick; without a listener nothing is polled and
                    // the tick is not rescheduled.
                    if (12 == msg.what && itemClickListener != null) {
                        itemClickListener.getCurrentPositionPercent(position, new ProgressListener() {
                            @Override
                            public void onProgress(float cal) {
                                // A negative fraction skips the waveform update but still
                                // schedules the next tick, because it is below 1.
                                if (cal >= 0) {
                                    waveView.updatePlayIndex(cal);
                                }
                                if (cal < 1) {
                                    // After stopLoop or a later startLoop, loopHandler no longer
                                    // refers to this handler, so a late progress answer does not
                                    // re-arm a loop that was stopped.
                                    if (loopHandler != self) {
                                        return;
                                    }
                                    self.sendMessageDelayed(self.obtainMessage(12, position, 0), (long) 100);
                                }
                            }
                        });
                    }
                }
            };
        }
        if (loopHandler != null) {
            // The first tick is delayed by the same 100 ms as every later tick.
            loopHandler.sendMessageDelayed(loopHandler.obtainMessage(12, position, 0), 100);
        }

    }

    /**
     * The position is not used: any call clears pending ticks and quits the one shared loop
     * thread. Nulling loopHandler is what lets the check in onProgress drop late answers.
     */
    public void stopLoop(int position) {
        if (loopHandler != null) {
            loopHandler.removeCallbacksAndMessages(null);
            loopHandler = null;
        }
        if (loopThread != null) {
            loopThread.quit();
            loopThread = null;
        }
    }

    /**
     * Ends polling and cancels any waveform preparation that is still running.
     */
    public void release() {
        stopLoop(-1);
        if (playDisposable != null && !playDisposable.isDisposed()) {
            playDisposable.dispose();
            playDisposable = null;
        }
    }


    /**
     * Notifications go to the given index plus one. The previously playing row is refreshed only
     * when it differs from the new one; the new row is always refreshed, so passing -1 refreshes
     * position 0.
     */
    public void setPlayingPosition(int playingPosition) {
        int last = this.playingPosition;
        if (last > -1 && last != playingPosition) {
            notifyItemChanged(last + 1);
        }
        this.playingPosition = playingPosition;
        notifyItemChanged(playingPosition + 1);
    }

    public void refreshItem(int position) {
        notifyItemChanged(position + 1);
    }

    public void refreshPlayingItem(int viewPosition) {
        // Does nothing unless the index equals the one set as playing.
        if (playingPosition == viewPosition) {
            notifyItemChanged(viewPosition + 1);
        }
    }

    public void clearPlayback(int position) {
    }

    private int[] itemWaveStates;

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {

        // Holders are recycled, so each piece of view state below is set on every bind, in both
        // branches of each choice.
        final MusicQuery.MediaEntity entity = getData().get(position);

        // The list's source name is what the music events report for its entries.
        if (sourceTitle != null) {
            entity.source = sourceTitle;
        }

        // All five views report clicks for the same data index through the base adapter's
        // bindItemClick.
        bindItemClick(holder.numberText, position);
        bindItemClick(holder.itemView, position);
        bindItemClick(holder.playButton, position);
        bindItemClick(holder.collectIcon, position);
        bindItemClick(holder.subscribeIcon, position);

        holder.artistText.setText(entity.artist);
        holder.durationText.setText(formatDuration(entity.duration));
        holder.titleText.setText(entity.title);

        // Highlighting replaces the plain text set above only when both the keyword and that field
        // are non-empty.
        if(!TextUtils.isEmpty(keyword)) {
            if (!TextUtils.isEmpty(entity.title)) {
                CommonUtils.highlightKeyword(holder.titleText, entity.title, keyword);
            }
            if (!TextUtils.isEmpty(entity.artist)) {
                CommonUtils.highlightKeyword(holder.artistText, entity.artist, keyword);
            }
        }

        // Rows with neither a cover URL nor a music id get the user placeholder; every other row
        // gets the default cover placeholder.
        if(TextUtils.isEmpty(entity.avatarUrl) && TextUtils.isEmpty(entity.music_id)) {
            GlideUtil.load(holder.coverImage, entity.avatarUrl, R.drawable.bg_user_default_s);
        }else {
            GlideUtil.load(holder.coverImage, entity.avatarUrl, R.drawable.yk_default_cover_icon);
        }

        holder.playingLayout.setVisibility(View.GONE);

        holder.playButton.setVisibility(View.VISIBLE);
        holder.downloadProgress.setVisibility(View.INVISIBLE);
        holder.downloadMask.setVisibility(View.GONE);
        holder.playButton.setImageResource(2131689521);
        if (!TextUtils.isEmpty(entity.logo_url)) {
            GlideUtil.loadMusic(holder.logoImage, entity.logo_url, 0);
            holder.logoImage.setVisibility(View.VISIBLE);
        } else {
            holder.logoImage.setVisibility(View.GONE);
        }


        // An expanded row prepares and shows its waveform only when no listener is set or the
        // listener allows playback.
        if (entity.isExpand) {
            if(itemClickListener != null){
                if(itemClickListener.canPlayMusic()) {
                    prepareWave(position, holder, entity);
                    holder.playingLayout.setVisibility(View.VISIBLE);
                }
            }else{
                prepareWave(position, holder, entity);
                holder.playingLayout.setVisibility(View.VISIBLE);
            }
        }


        if(!TextUtils.isEmpty(entity.subscribe_id)){
            holder.subscribeIcon.setVisibility(View.VISIBLE);
        }else{
            holder.subscribeIcon.setVisibility(View.GONE);
        }

        if (showCollect) {
            holder.collectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.collectIcon.setVisibility(View.INVISIBLE);
        }

        // The playing icon needs is_playing and, if a listener is set, its permission; every other
        // case shows the non-playing icon.
        if (entity.is_playing) {
            if(itemClickListener != null) {
                if (itemClickListener.canPlayMusic()) {
                    holder.playButton.setImageResource(2131689523);
                } else {
                    holder.playButton.setImageResource(2131689522);
                }
            }else{
                holder.playButton.setImageResource(2131689523);
            }
        } else {
            holder.playButton.setImageResource(2131689522);
        }

        // During a download, the play button is hidden and the progress ring and mask show
        // download_progress.
        if (entity.isDownloading) {
            holder.playButton.setVisibility(View.INVISIBLE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadMask.setVisibility(View.VISIBLE);
            holder.downloadProgress.setProgress(entity.download_progress);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.INVISIBLE);
            holder.downloadMask.setVisibility(View.GONE);
        }

        holder.subscribeSwitcher.setVisibility(View.GONE);
        // A recycled switcher may still hold a spinning view, so its animation is cleared before
        // the subscribe state is decided.
        if (holder.subscribeSwitcher.getView() != null) {
            holder.subscribeSwitcher.getView().clearAnimation();
        }
        // The loading spinner appears only for an entry that has a subscribe_id, and a new image
        // view is created on each such bind.
        if (entity.is_subscribeing) {
            if(!TextUtils.isEmpty(entity.subscribe_id)) {
                holder.subscribeIcon.setVisibility(View.INVISIBLE);
                holder.subscribeSwitcher.setVisibility(View.VISIBLE);
                ImageView imageView = new MyImageView(holder.itemView.getContext());
                imageView.setImageResource(R.drawable.icon_subscribe_loading);
                holder.subscribeSwitcher.setView(imageView);
                Animation rotation = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.animation_subscripe);
                holder.subscribeSwitcher.getView().startAnimation(rotation);
            }else{
                holder.subscribeIcon.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(entity.subscribe_id)) {
                holder.subscribeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.subscribeIcon.setVisibility(View.GONE);
            }

        }
        holder.collectIcon.setSelected(entity.isCollect());

    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.music_list_meta_item, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Stops the shared loop so its thread does not outlive the list.
        super.onDetachedFromRecyclerView(recyclerView);
        stopLoop(-1);
    }

    @Override
    public void replaceAll(List<MusicQuery.MediaEntity> list) {
        // After the base class replaces the data, one wave-state slot is allocated per new entry.
        super.replaceAll(list);
        itemWaveStates = new int[data.size()];

    }

    public void setKeyword(String keyword) {
        // Takes effect on the next bind; this setter triggers no refresh.
        this.keyword = keyword;
    }

    public void setShowCollect(boolean showCollect) {
        this.showCollect = showCollect;
    }

    /**
     * Source name of this list ("Recommend", "Favorites" or a category title), stamped on each
     * bound entry.
     */
    public void setSourceTitle(String sourceTitle) {
        this.sourceTitle = sourceTitle;
    }

    /**
     * True for the recommend/default list, false for a category or the favorites list.
     */
    public void setDefaultList(boolean defaultList) {
        this.defaultList = defaultList;
    }
}
