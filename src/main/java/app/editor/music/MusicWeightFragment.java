/*
 * Dialog with a 0 to 100 seek bar that sets the music mix weight for the audio-mix editor page.
 * The last bar position is restored from SharedPreferences when the view is created and saved
 * there when the dialog is dismissed. Every bar movement and item click sends an EffectInfo to the
 * listener, with musicWeight inverted from the bar position.
 */
package app.editor.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talriza.chat.R;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;

import app.editor2.EffectDialog;
import app.editor2.EffectInfo;
import app.editor2.ItemClickListener;

/**
 * 音效声音调节界面
 */
public class MusicWeightFragment extends EffectDialog implements ItemClickListener, View.OnClickListener {

    /**
     * One EffectInfo is reused for every seek-bar change, so the listener receives the same object
     * each time.
     */
    private EffectInfo weightEvent = new EffectInfo();
    private SeekBar weightSeekBar;
    private View weightLabel;

    public static MusicWeightFragment newInstance() {
        return new MusicWeightFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.editor_music_weight_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        weightSeekBar = view.findViewById(R.id.weight_seek_bar);
        weightSeekBar.setMax(100);
        weightLabel = view.findViewById(R.id.weight_lable);

        // Restored before the change listener is attached, so setting the saved position sends no
        // event.
        int onCreateProgress = loadWeight();
        weightSeekBar.setProgress(onCreateProgress);


        weightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    weightEvent.isAudioMixBar = true;
                    weightEvent.page = UIEditorPage.AUDIO_MIX;
                    // The bar is inverted: progress 30 with max 100 gives musicWeight 70, and the
                    // default 50 maps to 50.
                    weightEvent.musicWeight = seekBar.getMax() - progress;
                    listener.onEffectSelected(weightEvent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        saveWeight();
    }


    /**
     * Skipped when the fragment has no context. It stores the raw bar position, not the inverted
     * weight, so loadWeight can put it straight back on the bar; commit writes synchronously.
     */
    private void saveWeight() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("music_weight", Context.MODE_PRIVATE).edit();
        editor.putInt("music_weight_key", weightSeekBar.getProgress());
        editor.commit();
    }


    /**
     * Falls back to 50, the middle of the bar, when nothing has been saved yet; it needs an
     * attached context.
     */
    private int loadWeight() {
        Context context = getContext();

        SharedPreferences sharedPreferences = context.getSharedPreferences("music_weight", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("music_weight_key", 50);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean onItemClick(EffectInfo effectInfo, int position) {
        if (listener != null) {
            // Uses the same inversion as the seek-bar listener, then records the item id as the
            // audio-mix page's selection and reports the click as handled.
            effectInfo.musicWeight = weightSeekBar.getMax() - weightSeekBar.getProgress();
            listener.onEffectSelected(effectInfo);
        }
        pageValues.setValue(UIEditorPage.AUDIO_MIX, effectInfo.id);
        return true;
    }

}
