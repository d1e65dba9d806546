/*
 * Declares what an editing screen can ask of its text controller: add, load, undo, cancel and save
 * text items, show or hide the editor, and lock it. It also covers pausing, resuming and seeking
 * playback progress, and it takes lists of music and animation choices. Callers pass a
 * PageViewConfig when they add text and when they register the text or animation callbacks. The
 * query methods report mode, selection, keyboard state, undo availability and text visibility, so
 * callers can choose what to display.
 */
package camera.edit;

import android.content.Context;

import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.edit.menu.TextEditorView;
import com.talriza.chat.camera.recorder.bean.AnimationEffectInfo;
import com.talriza.chat.camera.recorder.common.util.MusicQuery;

import java.util.List;

import app.base.page.PageViewConfig;

public interface TextEditorController {

    void addText(TextEditorBean bean, PageViewConfig pageViewConfig);

    void cancelEdit();

    void undo();

    void saveText();

    void applyFont(String fontName);

    void updateText(boolean bold, TextEditorBean bean);

    void setLocked(boolean locked);

    void showEditor();

    void hideEditor();

    boolean isStickerMode();

    void hideSelectionBox();

    boolean hasSelection();

    void onPause();

    void onResume();

    void setProgress(int progress);

    boolean isPlaying();

    void clearTextSelection();

    boolean isKeyboardShown();

    void setMusicList(List<MusicQuery.MediaEntity> list);

    boolean isTextMode();

    boolean canUndo();

    void setMusicEnabled(boolean enabled);

    void selectMusic(MusicQuery.MediaEntity musicInfo, int index);

    void setTextCallback(PageViewConfig pageViewConfig);

    void loadTexts(Context context, List<TextEditorBean> textBeans);

    void setAnimationCallback(PageViewConfig pageViewConfig);

    boolean hasText();

    void setAnimationList(List<AnimationEffectInfo> list);

    TextEditorView getEditorView();

    boolean isTextVisible();
}
