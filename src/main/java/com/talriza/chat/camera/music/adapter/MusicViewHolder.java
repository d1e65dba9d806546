/*
 * Looks up every view of one music row once, when the row is created, so binding code reads fields
 * instead of searching the view tree. The cover and the download mask get rounded 4 dp clipping.
 * The root view's id is overwritten with a shared id, and the title's maximum width is tied to the
 * screen width.
 */
package com.talriza.chat.camera.music.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog3.RoundedOutlineProvider;

import com.talriza.chat.R;
import com.talriza.chat.camera.widget.MusicWaveView;
import com.talriza.chat.ui.customview.CircleNumberProgressBar;
import com.talriza.chat.ui.customview.afrecyclerview.AfViewSwitcher;

import app.util2.AndroidUtils;

public class MusicViewHolder extends RecyclerView.ViewHolder{
    public final TextView numberText;
    public final TextView artistText;
    public final TextView durationText;
    public final TextView titleText;
    public final ImageView coverImage;
    public final View downloadMask;
    public final ImageView logoImage;
    public final ImageView collectIcon;
    public final ImageView subscribeIcon;
    public final AfViewSwitcher subscribeSwitcher;
    public final ImageView playButton;
    public final View playingLayout;
    public CircleNumberProgressBar downloadProgress;
    public final MusicWaveView waveView;

    public MusicViewHolder(View itemView) {
        super(itemView);
        // Every row's root gets this same id, replacing any id set in the layout.
        itemView.setId(R.id.item_delete_all_music);
        numberText = (TextView) itemView.findViewById(R.id.music_item_number);
        artistText = (TextView) itemView.findViewById(R.id.music_item_artist);

        collectIcon = (ImageView) itemView.findViewById(R.id.iv_music_collect);
        coverImage = (ImageView) itemView.findViewById(R.id.music_item_cover);
        downloadMask = itemView.findViewById(R.id.download_mask);
        coverImage.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(itemView.getContext(), 4)));
        coverImage.setClipToOutline(true);

        // The mask gets the same 4 dp outline as the cover, so both clip to the same rounded
        // shape.
        downloadMask.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(itemView.getContext(), 4)));
        downloadMask.setClipToOutline(true);

        logoImage = (ImageView) itemView.findViewById(R.id.iv_music_source_icon);

        subscribeIcon = (ImageView) itemView.findViewById(R.id.iv_music_subscribe);
        subscribeSwitcher = (AfViewSwitcher) itemView.findViewById(R.id.viewSwitcher);
        playingLayout = itemView.findViewById(R.id.music_playing_layout);
        durationText = (TextView) itemView.findViewById(R.id.music_play_duration);
        playButton = (ImageView) itemView.findViewById(R.id.music_play_button);
        titleText = (TextView) itemView.findViewById(R.id.music_play_title);
        waveView = (MusicWaveView) itemView.findViewById(R.id.music_item_play_wave);
        downloadProgress = (CircleNumberProgressBar) itemView.findViewById(R.id.music_play_download);
        // Reserves 189 dp of the screen width for the rest of the row: on a 1080 px screen where
        // 189 dp is 567 px, the title may grow to 513 px.
        titleText.setMaxWidth(AndroidUtils.getScreenWidth(itemView.getContext()) - AndroidUtils.dpToPxInt(itemView.getContext(), 189));

    }
}
