/*
 * Runs the bottom editing panels and the floating text and sticker items of a video editing
 * screen. Each panel (music, effect, text editor, sticker text editor, text input, sticker picker,
 * sticker delete list) is created lazily and pinned to the bottom of the ConstraintLayout
 * container. It is added only if it is not already a child, and it is removed and its field set to
 * null when it closes, so a null field or a view missing from the container means that panel is
 * closed. Floating TextStickerView items sit in a separate RelativeLayout, and setProgress
 * attaches or detaches them by comparing each bean's horizontal span with the screen center. Beans
 * and their views are kept in the TextEditorFacade singleton, which gets this object as its
 * callback at construction. After each removal, undo recomputes the two empty flags that decide
 * how the editors open and close.
 */
package edit.overlay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import android.graphics.PointF;
import com.talriza.chat.camera.edit.bean.RearSticker;
import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.edit.menu.TextEditorInputView;
import com.talriza.chat.camera.edit.menu.TextEditorStickerDelView;
import com.talriza.chat.camera.edit.menu.TextEditorStickerView;
import com.talriza.chat.camera.edit.menu.TextEditorView;
import com.talriza.chat.camera.edit.widget.text.TextItemView;
import com.talriza.chat.camera.edit.widget.text.TextStickerView;
import com.talriza.chat.camera.recorder.bean.AnimationEffectInfo;
import com.talriza.chat.camera.recorder.common.util.MusicQuery;
import com.talriza.chat.camera.widget.CameraEditEffectView;
import com.talriza.chat.camera.widget.CameraEditMusicView;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.net.R;

import app.camera.sticker.StickerAdapter2;

import camera.edit.TextEditListener;
import camera.edit.TextEditorController;
import camera.edit.TextInputListener;
import camera.edit.TextStickerListener;

import camera.sticker.StickerCallback;

import app.music.MusicViewModel;

import app.text.history.EditAction;
import app.text.history.TextItemAction;

import edit.text.TextEditorFacade;
import edit.text.TextViewRegistry;

import java.util.ArrayList;
import java.util.List;

import app.video.clip.EditorPlayerViewModel;
import app.video.clip.StickerViewModel;

import app.base.page.PageViewConfig;

import app.util2.AndroidUtils;
import app.util2.ToastUtils2;

/**
 * Implements many listener and controller interfaces whose method names do not always match what
 * the bodies do, so judge each override by its body. For example, clearTextSelection opens the
 * music panel and setLocked closes the effect panel.
 */
public class TextEditorOverlayController
        implements TextEditorController, TextStickerListener, TextEditListener, TextInputListener, TextStickerView.OnDeleteListener, StickerAdapter2.OnStickerSelectListener, StickerAdapter2.OnShowAllListener, StickerCallback {
    /**
     * Floating sticker and text views currently attached to parentLayout. onStickerChanged adds to
     * it and onStickerSelected removes from it, so it mirrors what setProgress has made visible.
     */
    private List<TextStickerView> stickerViews = new ArrayList<>();
    /**
     * Host for every bottom panel. The indexOfChild checks on this layout decide whether a panel
     * counts as open.
     */
    private final ConstraintLayout container;
    /**
     * Layer that holds the floating TextStickerView items. Its size is used to center items that
     * have no stored center point.
     */
    private final RelativeLayout parentLayout;
    private final Context context;


    /**
     * Used to mark the edit as dirty, read the filter and transition flags, refresh the timeline,
     * and resume the player. It is also handed to the effect, music and editor panels.
     */
    private final EditorPlayerViewModel musicViewModel;

    /**
     * Handed to the text input panel and the sticker picker panel when they are created.
     */
    private final StickerViewModel netViewModel;

    /**
     * Handed to the music panel together with musicViewModel.
     */
    private final MusicViewModel resourceLoader;
    private CameraEditMusicView musicView;
    private TextEditorStickerView stickerEditorView;
    private CameraEditEffectView effectView;
    private TextEditorView stickerTextEditorView;
    private TextEditorStickerDelView stickerDeleteView;
    private TextEditorView textEditorView;
    private TextEditorInputView inputView;

    /**
     * Fixed horizontal inset of 12dp in pixels. setProgress uses it to shrink each item's visible
     * span.
     */
    private int edgeMargin;
    /**
     * Full physical screen width in pixels. Half of it, rounded down by integer division, is the
     * reference center for setProgress.
     */
    private int screenWidth;

    /**
     * True when every bean in the facade is a sticker, which includes the case with no beans at
     * all.
     */
    private boolean noTextItems;

    /**
     * True when no bean in the facade is a sticker. Both flags are true together only when the
     * facade holds no beans.
     */
    private boolean noStickerItems;

    /**
     * Sticker last chosen in the picker, recorded by onStickerSelect.
     */
    private RearSticker selectedSticker;



    /**
     * Reads its Context from the container, so the container must already have one. The dimensions
     * are read before the facade callback is registered, so the margin and screen width are set
     * before any callback can reach setProgress.
     */
    public TextEditorOverlayController(
            ConstraintLayout container,
            RelativeLayout parentLayout,
            EditorPlayerViewModel musicViewModel,
            StickerViewModel netViewModel,
            MusicViewModel resourceLoader) {
        this.container = container;
        this.context = container.getContext();
        this.parentLayout = parentLayout;
        this.musicViewModel = musicViewModel;
        this.netViewModel = netViewModel;
        this.resourceLoader = resourceLoader;
        initDimensions();
        registerCallback();
    }

    //区分是否是零元素
    private void updateStickerFlags() {
        // Worked example: 3 beans with 1 sticker gives noStickerItems false and noTextItems false;
        // 2 beans that are both stickers gives noTextItems true; an empty list sets both flags to
        // true.
        List<TextEditorBean> textBeans = TextEditorFacade.getInstance().getAllBeans();
        List<TextEditorBean> stickers = new ArrayList<>();
        for (TextEditorBean bean : textBeans) {
            if (bean.isSticker()) {
                stickers.add(bean);
            }
        }
        noStickerItems = stickers.size() == 0;
        noTextItems = stickers.size() == textBeans.size();
    }

    private void updateAutoClose(boolean isSticker) {
        // The filter value is a Boolean that may be null. When it is null, nothing is refreshed,
        // whatever the flags say.
        Boolean isFilter = musicViewModel.getFilterLive().getValue();
        if (isFilter != null) {
            // Refreshes the timeline only when the filter flag is true and the kind being opened
            // (text when isSticker is false, stickers when true) currently has no items.
            if (!isSticker) {
                if (noTextItems && isFilter) {
                    musicViewModel.refreshTimeline();
                }
            } else {
                if (noStickerItems && isFilter) {
                    musicViewModel.refreshTimeline();
                }
            }
        }
    }

    /**
     * Deleting a null bean does nothing.
     */
    private void deleteBean(TextEditorBean bean) {
        if (bean == null) {
            return;
        }

        // Records a TextItemAction on whichever editor is open, the text editor first, before
        // removal, so the editor's command history holds the deletion.
        TextEditorView editorView = getEditorView();
        if (editorView != null) {
            EditAction command = new TextItemAction(false, bean);
            command.setView(editorView);
            editorView.addCommand(command);
        }

        // undo removes the editor's current item, clears the facade selection and recomputes the
        // empty flags. The hasSelection checks below therefore see the counts after the deletion.
        undo();
        // With no editor open, no current item exists to remove. The bean's floating view is
        // detached directly and the bean is unregistered from the facade instead.
        if (textEditorView == null && stickerTextEditorView == null) {
            TextStickerView textStickerView = TextEditorFacade.getInstance().getStickerView(bean);
            onStickerSelected(textStickerView);
            TextEditorFacade.getInstance().unregister(bean);
        }

        // When the sticker picker is editing this bean, the whole editor is saved once nothing
        // counts as selected anymore. The picker is then closed with enabled false, which undoes
        // and discards its pending command.
        if (stickerEditorView != null && bean == stickerEditorView.getTextEditorBean()) {
            if (!hasSelection()) {
                saveText();
            }
            setMusicEnabled(false);
        }

        // Same as the picker case for the text input panel, except that it is closed with enabled
        // true, so its pending command is kept when text remains.
        if (inputView != null && bean == inputView.getTextEditorBean()) {
            if (!hasSelection()) {
                saveText();
            }
            setMusicEnabled(true);
        }
    }

    // Computes the selected view's position against the screen center; the result is not used.
    private void adjustStickerCenter(int progress) {
        FrameLayout frameLayout = TextEditorFacade.getInstance().getSelectedView();
        if (frameLayout == null) {
            return;
        }

        int transX = frameLayout.getLeft() + edgeMargin;
        int transWidth = frameLayout.getWidth();
        if (screenWidth / 2 - edgeMargin - progress + transX <= screenWidth / 2) {
            int center = screenWidth / 2;
        }

    }

    /**
     * Matches a downloaded sticker to beans by comparing the bean's sticker id with the sticker's
     * chartlet id. A null sticker, a null bean list or an empty bean list gives false.
     */
    private boolean isStickerInList(RearSticker sticker, List<TextEditorBean> beans) {
        if (sticker == null || beans == null || beans.isEmpty()) {
            return false;
        }
        for (TextEditorBean bean : beans) {
            if (bean.getStickerId() == sticker.getChartletId()) {
                return true;
            }
        }

        return false;
    }

    private void onStickerViewClick(TextStickerView stickerView, View v) {
        // Tapping a floating item opens the text input for it only while some editing panel is
        // attached. At other times the tap is ignored.
        if (isTextVisible()) {
            // A tapped existing item must not be removed when the input closes, so canRemoveView
            // is passed as false.
            boolean updateCur = false;
            updateText(updateCur, stickerView.getTextEditorBean());
        }
    }

    private void centerSticker(TextStickerView view) {
        // Only items with no stored center are moved, so a saved position survives being attached
        // again. Example: a 1080x1920 parent gives a start center of (540.0, 960.0).
        if (view.getTextEditorBean().getCenterPoint() == null) {
            PointF startPoint = new PointF(
                    1.0f * parentLayout.getWidth() / 2,
                    1.0f * parentLayout.getHeight() / 2);
            view.setCenterPoint(startPoint);
        }
    }

    private void setStickerImage(RearSticker sticker, String imgPath) {
        // The image is dropped when the sticker text editor is closed.
        if (stickerTextEditorView != null) {
            stickerTextEditorView.setItemImage(sticker, imgPath);
        }
    }

    private void addStickerBean(Context context, TextEditorBean bean) {
        // A bean with no registered view gets a new TextStickerView, which is registered and then
        // attached. A bean that already has a view has it attached again and registered again.
        if (TextEditorFacade.getInstance().getStickerView(bean) == null) {
            TextStickerView stickerView = new TextStickerView(context);
            stickerView.setTextEditorBean(bean);
            TextEditorFacade.getInstance().register(null, stickerView);
            onStickerChanged(stickerView);
        } else {
            TextStickerView stickerView = TextEditorFacade.getInstance().getStickerView(bean);
            onStickerChanged(stickerView);
            TextEditorFacade.getInstance().register(null, stickerView);
        }
        // Recomputes which of all the beans' views are visible at progress 0. A view attached just
        // above is detached again if its span does not cover progress 0.
        setProgress(0);
    }

    @Override
    public boolean isStickerMode() {
        // Music mode means the music panel exists and is currently a child of the container.
        return musicView != null && container.indexOfChild(musicView) != -1;
    }

    @Override
    public void clearTextSelection() {
        // Creates the music panel once, full width with wrap-content height, pinned to the
        // container's start, end and bottom.
        if (musicView == null) {
            musicView = new CameraEditMusicView(context);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            params.startToStart = ConstraintSet.PARENT_ID;
            params.endToEnd = ConstraintSet.PARENT_ID;
            params.bottomToBottom = ConstraintSet.PARENT_ID;
            musicView.setLayoutParams(params);
            musicView.setTextEditorInputControl(this);
            musicView.setViewModel(musicViewModel, resourceLoader);
        }

        // Adding and animating only when it is not already a child makes repeated calls harmless.
        if (container.indexOfChild(musicView) == -1) {
            container.addView(musicView);
            musicView.openAnim();
        }
    }

    @Override
    public void hideSelectionBox() {
        if (musicView != null) {
            // While the music panel is in its edit or volume sub-view, only that sub-view is
            // closed and the panel returns to its background-music layout. The panel itself stays
            // open.
            if (musicView.isEdit || musicView.isVol) {
                musicView.closeMusicEditView();
                musicView.showBgmLayout();
                return;
            }
            // Full teardown order: close the edit view, report exposure, stop playback and clear
            // clicks, animate closed, then detach and null the field so the next
            // clearTextSelection builds a fresh panel.
            musicView.closeMusicEditView();
            musicView.reportExposure();
            musicView.stopMusic();
            musicView.clearClickList();
            musicView.closeAnim();
            container.removeView(musicView);
            musicView = null;
            musicViewModel.setDirty(true);
            // The player resumes only when the transition flag is exactly false (not null) and an
            // editor exists.
            if (musicViewModel.getTransitionLive().getValue() != null && !musicViewModel.getTransitionLive().getValue() && musicViewModel.getEditor() != null) {
                musicViewModel.getEditor().resumeMusicPlayer();
            }
        }
    }

    @Override
    public void onShowAll(List<RearSticker> stickers) {
        // The delete list fills the whole container (MATCH_PARENT both ways). It is created once
        // and reused until dismiss clears it.
        if (stickerDeleteView == null) {
            stickerDeleteView = new TextEditorStickerDelView(context);
            stickerDeleteView.setListener(this);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);
            params.startToStart = ConstraintSet.PARENT_ID;
            params.endToEnd = ConstraintSet.PARENT_ID;
            params.bottomToBottom = ConstraintSet.PARENT_ID;
            stickerDeleteView.setLayoutParams(params);
        }

        if (container.indexOfChild(stickerDeleteView) == -1) {
            container.addView(stickerDeleteView);
        }

        // The list contents are replaced on every call, even when the view was already shown.
        stickerDeleteView.update(stickers);
    }

    @Override
    public void onTextInput(String text) {
        // Typed text goes only to the text editor panel. Input that arrives while that panel is
        // closed is dropped.
        TextEditorView textEditorView = this.textEditorView;
        if (textEditorView != null) {
            textEditorView.setEditChangeText(text);
        }
    }

    @Override
    public boolean isTextVisible() {
        // True if any of the effect, text editor, sticker text editor or music panels is attached.
        // The input, picker and delete views are not counted.
        return isEffectViewShown() || (textEditorView != null && container.indexOfChild(textEditorView) != -1) ||
                (stickerTextEditorView != null && container.indexOfChild(stickerTextEditorView) != -1) ||
                (musicView != null && container.indexOfChild(musicView) != -1);
    }

    @Override
    public void selectMusic(MusicQuery.MediaEntity me, int followPosition) {
        // Songs are added only while the music panel is open. Otherwise the call does nothing.
        if(musicView !=null) musicView.addMusicFormLibary(me, followPosition);
    }

    @Override
    public void setMusicEnabled(boolean enabled) {
        // Closes the text input if it is open. Only when no input exists is the sticker picker
        // closed, so a single call closes at most one of them. The enabled flag means keep the
        // edit (true) or discard it (false).
        if (inputView != null) {
            inputView.closeAnim();
            container.removeView(inputView);
            TextEditorView textEditorView = this.textEditorView;
            if (textEditorView != null) {
                // updateText hid the text editor while input was shown, so it is shown again here.
                textEditorView.setVisibility(View.VISIBLE);
            }
            // Input opened for a new item (canRemoveView true) removes that item on close,
            // whichever way it closes.
            if (inputView.isCanRemoveView()) {
                undo();
            } else {
                // Empty text counts as a discard: the item is removed and the pending command
                // dropped. Otherwise the guide is checked and the pending command committed.
                if (textEditorView != null && TextUtils.isEmpty(textEditorView.getCurrentText())) {
                    undo();
                    textEditorView.performTempCommand(false);
                } else if (textEditorView != null) {
                    textEditorView.checkGuide();
                    textEditorView.performTempCommand(true);
                }
                // On a discard, the input view is asked to restore its text.
                if (!enabled) {
                    inputView.restoreText();
                }
            }
            // The keyboard is hidden before the field is cleared, so the next updateText creates a
            // new input view.
            inputView.hideSoftInput();
            inputView = null;
        } else if (stickerEditorView != null) {
            // While the delete list is open over the picker, this call closes only the delete list
            // and leaves the picker open.
            if(stickerDeleteView !=null){
                dismiss();
            } else {
                stickerEditorView.closeAnim();
                container.removeView(stickerEditorView);
                if (stickerTextEditorView != null) {
                    // addText hid the sticker text editor, so it is shown again here. enabled true
                    // commits the pending sticker command, and false removes the current item and
                    // discards it.
                    stickerTextEditorView.setVisibility(View.VISIBLE);
                    if (enabled) {
                        stickerTextEditorView.checkGuide();
                        stickerTextEditorView.performTempCommand(true);
                    } else {
                        undo();
                        stickerTextEditorView.performTempCommand(false);
                    }
                }
                stickerEditorView = null;
            }
        }
    }

    /**
     * The container's Context must be an Activity, because the screen-width call casts it and a
     * different Context type throws ClassCastException.
     */
    protected void initDimensions() {
        edgeMargin = AndroidUtils.dpToPxInt(container.getContext(), 12);
        screenWidth = AndroidUtils.getRealScreenWidth(((Activity) container.getContext()));
    }

    public boolean isEffectViewShown() {
        return effectView != null && container.indexOfChild(effectView) != -1;
    }

    @Override
    public void updateText(boolean canRemoveView, TextEditorBean textEditorBean) {
        // Creates the input panel once, full width and bottom-pinned, with this object as both its
        // edit-change listener and its input control.
        if (inputView == null) {
            inputView = new TextEditorInputView(context);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            params.startToStart = ConstraintSet.PARENT_ID;
            params.endToEnd = ConstraintSet.PARENT_ID;
            params.bottomToBottom = ConstraintSet.PARENT_ID;
            inputView.setLayoutParams(params);
            inputView.setOnEditChangeListener(this);
            inputView.setTextEditorInputControl(this);
            inputView.setEditorNetViewModel(netViewModel);
        }

        // The bean and the canRemoveView flag are updated on every call, so one reused input view
        // can serve different items.
        inputView.setTextEditorBean(textEditorBean);
        inputView.setCanRemoveView(canRemoveView);

        if (container.indexOfChild(inputView) == -1) {
            container.addView(inputView);
        }

        // A null bean leaves the edit field with its current text.
        if (textEditorBean != null) {
            inputView.setEditText(textEditorBean.getText());
        }

        if (textEditorView != null) {
            // INVISIBLE keeps the text editor's layout space while the input panel covers it.
            // setMusicEnabled makes it visible again.
            textEditorView.setVisibility(View.INVISIBLE);
        }
        inputView.openAnim();
    }

    @Override
    public void onStickersLoaded(List<RearSticker> stickers) {
        // No dialog is shown for a null Context or for a null or empty sticker list.
        if (context != null && stickers != null && !stickers.isEmpty()) {
            new AlertDialogBuilder.Builder()
                    .setTitle(context.getString(R.string.tools_com_text_confirm_delete))
                    .setContent(context.getString(R.string.tools_com_delete_sticker_infor))
                    .setCancelText(context.getString(R.string.no))
                    .setListener(new DialogListener() {
                        @Override
                        public void onLeftClick() {
                            // The left button runs the deletion. Stickers still used by any bean
                            // are kept, and the others are deleted from storage and removed from
                            // the delete list. Example: stickers A and B, with one bean using B:
                            // only A is deleted, and the in-use toast is shown.
                            List<TextEditorBean> beans = TextEditorFacade.getInstance().getAllBeans();
                            List<RearSticker> delStickers = new ArrayList<>();
                            boolean haveInUseSticker = false;
                            // With no beans at all, every listed sticker is deleted and no toast
                            // appears.
                            if (beans == null || beans.isEmpty()) {
                                delStickers.addAll(stickers);
                            } else {
                                for (RearSticker sticker : stickers) {
                                    if (!isStickerInList(sticker, beans)) {
                                        delStickers.add(sticker);
                                    } else {
                                        haveInUseSticker = true;
                                    }
                                }
                            }
                            VsAutoCleanManager.Companion.getInstance().deleteRearStickerFiles(delStickers);
                            if (stickerDeleteView != null) {
                                stickerDeleteView.removeList(delStickers);
                            }
                            if (haveInUseSticker) {
                                ToastUtils2.getInstance().show(context, R.string.tools_com_delete_sticker_tips_400010501);
                            }
                        }

                        @Override
                        public void onRightClick() {

                        }
                    })
                    .build()
                    .showDialog(context, "delete_dialog");
        }
    }

    @Override
    public void onTextEdited(TextEditorBean bean) {
        // The item view looks up the edited bean in TextViewRegistry. Only one editor is updated:
        // the text editor if open, otherwise the sticker text editor.
        TextItemView currentTextItemView = TextViewRegistry.getInstance().getItemView(bean);
        if (textEditorView != null) {
            // When the bean has no item view, the open editor is set not editable.
            if (currentTextItemView == null) {
                textEditorView.setEditable(false);
            } else {
                currentTextItemView.bringToFront();
                // The item is brought to front in either case. It becomes the current editable
                // item only if its kind matches the editor: plain text for the text editor,
                // stickers for the sticker editor. Otherwise the editable state is left as it was.
                if (!currentTextItemView.getTextEditorBean().isSticker()) {
                    textEditorView.setEditable(true);
                    textEditorView.setCurrentTextItemView(currentTextItemView);
                }
            }
        } else if (stickerTextEditorView != null) {
            if (currentTextItemView == null) {
                stickerTextEditorView.setEditable(false);
            } else {
                currentTextItemView.bringToFront();
                if (currentTextItemView.getTextEditorBean().isSticker()) {
                    stickerTextEditorView.setEditable(true);
                    stickerTextEditorView.setCurrentTextItemView(currentTextItemView);
                }
            }
        }

        // The input view, when present, is always rebound to the edited bean, whichever editor
        // handled it.
        if (inputView != null) {
            inputView.setTextEditorBean(bean);
        }
    }

    @Override
    public void showEditor() {
        if (musicView != null) {
            // Pauses the music panel's playback. hideEditor resumes it. Both do nothing while the
            // music panel is closed.
            musicView.pauseMusic();
        }
    }

    @Override
    public void hideEditor() {
        if (musicView != null) {
            musicView.resumeMusic();
        }
    }

    @Override
    public void setMusicList(List<MusicQuery.MediaEntity> mds) {
        if (musicView != null) {
            musicView.addMusicFormLibaryList(mds);
        }
    }

    @Override
    public void undo() {
        // Removes the current item of whichever editor is open, the text editor first, and
        // unregisters its view from the facade.
        if (textEditorView != null) {
            TextItemView sticker = textEditorView.removeCurrentText();
            TextEditorFacade.getInstance().unregisterView(sticker);
        } else if (stickerTextEditorView != null) {
            TextItemView sticker = stickerTextEditorView.removeCurrentText();
            TextEditorFacade.getInstance().unregisterView(sticker);
        }

        // The selection is cleared and the empty flags recomputed even when no editor is open.
        // Callers such as deleteBean depend on the fresh flags.
        TextEditorFacade.getInstance().select(null);
        updateStickerFlags();
    }

    @Override
    public void setAnimationList(List<AnimationEffectInfo> infos) {
        // The effect list is applied only when the panel is created. Later calls reuse the
        // existing panel and its list until setLocked removes it.
        if (effectView == null) {
            effectView = new CameraEditEffectView(context);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            params.startToStart = ConstraintSet.PARENT_ID;
            params.endToEnd = ConstraintSet.PARENT_ID;
            params.bottomToBottom = ConstraintSet.PARENT_ID;
            effectView.setLayoutParams(params);
            effectView.setTextEditorInputControl(this);
            effectView.setEditorViewModel(musicViewModel);
            effectView.setEffectInfo(infos);
        }

        if (container.indexOfChild(effectView) == -1) {
            container.addView(effectView);
            effectView.openAnim();
        }
    }

    @Override
    public void loadTexts(Context context, List<TextEditorBean> textEditorBeans) {
        // Each bean goes through addStickerBean, so visibility at progress 0 is recomputed once
        // per bean.
        for (TextEditorBean textEditorBean : textEditorBeans) {
            addStickerBean(context, textEditorBean);
        }
    }

    @Override
    public boolean isPlaying() {
        // True only while one of the two text editors is attached. The music, effect and input
        // panels do not count.
        return (textEditorView != null && container.indexOfChild(textEditorView) != -1) ||
                (stickerTextEditorView != null && container.indexOfChild(stickerTextEditorView) != -1);
    }

    @Override
    public void setTextCallback(PageViewConfig logSource) {
        // The flags are refreshed first, because they decide below whether the editor animates
        // open or goes straight into editing.
        updateStickerFlags();
        updateAutoClose(false);
        if (textEditorView == null) {
            // The plain-text editor is created once, bottom-pinned, with this object as both its
            // sticker manager and its input control.
            textEditorView = new TextEditorView(context);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            params.startToStart = ConstraintSet.PARENT_ID;
            params.endToEnd = ConstraintSet.PARENT_ID;
            params.bottomToBottom = ConstraintSet.PARENT_ID;
            textEditorView.setLayoutParams(params);
            textEditorView.setTextStickerManager(this);
            textEditorView.setTextEditorInputControl(this);
            textEditorView.setEditorViewModel(musicViewModel);
        }

        if (container.indexOfChild(textEditorView) == -1) {
            container.addView(textEditorView);
            // With existing text items the editor animates open. With none it stays invisible
            // while openEdit starts a new item.
            if (!noTextItems) {
                textEditorView.openAnim();
            } else {
                textEditorView.setVisibility(View.INVISIBLE);
            }
        }

        // openEdit runs on every call while there are no text items, even when the editor was
        // already attached.
        if (noTextItems) {
            textEditorView.openEdit(logSource);
        }
    }

    @Override
    public void onStickerSelected(TextStickerView stickerView) {
        // Used as the detach step for floating items. A null view is ignored.
        if (stickerView == null) {
            return;
        }

        parentLayout.removeView(stickerView);
        stickerViews.remove(stickerView);
    }

    @Override
    public void applyFont(String uniqueId) {
        if (musicView != null) {
            // Removes the library song with this unique id from the music panel, if the panel is
            // open.
            musicView.deleteMusicFormLib(uniqueId);
        }
    }

    @Override
    public void onPause() {
        // Lifecycle events go only to the picker, input and effect panels, and only when they are
        // VISIBLE. An INVISIBLE or GONE panel is skipped.
        if (stickerEditorView != null && stickerEditorView.getVisibility() == View.VISIBLE) {
            stickerEditorView.onPause();
        }
        if (inputView != null && inputView.getVisibility() == View.VISIBLE) {
            inputView.onPause();
        }
        if (effectView != null && effectView.getVisibility() == View.VISIBLE) {
            effectView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (stickerEditorView != null && stickerEditorView.getVisibility() == View.VISIBLE) {
            stickerEditorView.onResume();
        }
        if (inputView != null && inputView.getVisibility() == View.VISIBLE) {
            inputView.onResume();
        }
        if (effectView != null && effectView.getVisibility() == View.VISIBLE) {
            effectView.onResume();
        }
    }

    @Override
    public void onStickerSelect(final RearSticker rearSticker, final String iconLocalPath) {
        // The choice is recorded even when no sticker text editor is open. The image itself is
        // then applied only when that editor exists.
        selectedSticker = rearSticker;
        if (stickerTextEditorView != null) {
            // The image is set through post, so it runs in a later pass of the view's message
            // queue rather than inside this callback.
            stickerTextEditorView.post(new Runnable() {
                @Override
                public void run() {
                    setStickerImage(rearSticker, iconLocalPath);
                }
            });
        }
    }

    @Override
    public void onDelete(TextEditorBean bean) {
        // Here the right button confirms the deletion and the left button does nothing, the
        // reverse of the delete dialog in onStickersLoaded.
        new AlertDialogBuilder.Builder()
                .setTitle(context.getString(R.string.tools_com_sticker_delete_sticker))
                .setContent(context.getString(R.string.tools_com_sticker_delete_desc))
                .setCancelText(context.getString(R.string.tools_com_alert_dialog_cancel))
                .setMainButtonBackground(R.drawable.libui_main_btn_selector)
                .setMainButtonTextColor(context.getResources().getColor(R.color.libui_main_btn_text_color_selector))
                .setSubButtonBackground(R.drawable.libui_sub_btn2_selector)
                .setSubButtonTextColor(context.getResources().getColor(R.color.libui_sub_btn2_text_color_selector))
                .setListener(new DialogListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        deleteBean(bean);
                    }
                }).build().showDialog(context, "delete_dialog");
    }

    @Override
    public void dismiss() {
        // Closes the delete list if it is open.
        if (stickerDeleteView != null) {
            container.removeView(stickerDeleteView);
            stickerDeleteView = null;
        }

        // The picker's downloaded tab is refreshed so that stickers removed in the delete list
        // disappear from it.
        if (stickerEditorView != null) {
            stickerEditorView.updateDownloadedTab();
        }
    }

    @Override
    public void addText(TextEditorBean textEditorBean, PageViewConfig logSource) {
        // The log config and the bean are applied only when the picker is first created. The bean
        // is set only if the sticker text editor already exists at that moment.
        if (stickerEditorView == null) {
            stickerEditorView = new TextEditorStickerView(context);
            stickerEditorView.setLogConfig(logSource);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            params.startToStart = ConstraintSet.PARENT_ID;
            params.endToEnd = ConstraintSet.PARENT_ID;
            params.bottomToBottom = ConstraintSet.PARENT_ID;
            stickerEditorView.setLayoutParams(params);
            stickerEditorView.setTextEditorInputControl(this);
            stickerEditorView.setOnStickerSelectListener(this, this);
            stickerEditorView.setEditorNetViewModel(netViewModel);

            if (stickerTextEditorView != null) {
                stickerEditorView.setTextEditorBean(textEditorBean);
            }
        }
        if (container.indexOfChild(stickerEditorView) == -1) {
            container.addView(stickerEditorView);
        }
        // The sticker text editor is hidden while the picker covers it. setMusicEnabled shows it
        // again.
        if (stickerTextEditorView != null) {
            stickerTextEditorView.setVisibility(View.INVISIBLE);
        }
        // The open animation runs on every call, even when the picker was already attached.
        stickerEditorView.openAnim();
    }

    @Override
    public void saveText() {
        // Closes only the first open one, in priority order: effect panel, then music panel, then
        // a text editor. The edit is marked dirty only when a text editor path runs (setLocked
        // marks it itself).
        if (effectView != null) {
            setLocked(false);
        } else if (musicView != null) {
            hideSelectionBox();
        } else {
            musicViewModel.setDirty(true);
            if (textEditorView != null) {
                // With no text items and the input open, the input closes as a discard instead of
                // the editor animating closed. The editor is removed either way.
                if (inputView != null && noTextItems) {
                    setMusicEnabled(false);
                } else {
                    textEditorView.closeAnim();
                }
                container.removeView(textEditorView);
                textEditorView = null;
            } else if (stickerTextEditorView != null) {
                // Sticker counterpart: with no sticker items and the picker open, the picker
                // closes as a discard. The sticker text editor is then removed and cleared.
                if (stickerEditorView != null && noStickerItems) {
                    setMusicEnabled(false);
                } else {
                    stickerTextEditorView.closeAnim();
                }
                container.removeView(stickerTextEditorView);
                stickerTextEditorView = null;
            }
        }
    }

    @Override
    public void cancelEdit() {
        if (musicView != null) {
            // Reloads the music panel's favorites list. Does nothing while it is closed.
            musicView.loadFavoritesMusic();
        }
    }

    @Override
    public void setAnimationCallback(PageViewConfig logSource) {
        // Sticker counterpart of setTextCallback. The flags are refreshed first, and the timeline
        // check uses the sticker branch.
        updateStickerFlags();
        updateAutoClose(true);
        if (stickerTextEditorView == null) {
            // The second constructor argument makes this editor the sticker editor, kept separate
            // from the plain-text editor.
            stickerTextEditorView = new TextEditorView(context, true);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            params.startToStart = ConstraintSet.PARENT_ID;
            params.endToEnd = ConstraintSet.PARENT_ID;
            params.bottomToBottom = ConstraintSet.PARENT_ID;
            stickerTextEditorView.setLayoutParams(params);
            stickerTextEditorView.setTextStickerManager(this);
            stickerTextEditorView.setTextEditorInputControl(this);
            stickerTextEditorView.setEditorViewModel(musicViewModel);
        }

        if (container.indexOfChild(stickerTextEditorView) == -1) {
            container.addView(stickerTextEditorView);
            // With existing stickers the editor animates open. With none it stays invisible while
            // openEdit starts a new sticker.
            if (!noStickerItems) {
                stickerTextEditorView.openAnim();
            } else {
                stickerTextEditorView.setVisibility(View.INVISIBLE);
            }
        }

        if (noStickerItems) {
            stickerTextEditorView.openEdit(logSource);
        }
        // Reports a statistics event with the log source every time this runs.
        StatisticsManager.reportWithPlayer(100016, null, "true", logSource);
    }

    @Override
    public void onStickerChanged(TextStickerView stickerView) {
        // The view is tracked before the checks below, even on paths that then return without
        // attaching it.
        if (!stickerViews.contains(stickerView)) {
            stickerViews.add(stickerView);
        }

        // Attaches only a view that is not yet in parentLayout and has no other parent, so
        // repeated calls from setProgress do not add it twice.
        if (parentLayout.indexOfChild(stickerView) == -1 && stickerView != null
                && stickerView.getParent() == null) {
            boolean isSticker = stickerView.getTextEditorBean() != null && stickerView.getTextEditorBean().isSticker();
            if (stickerView.getTextEditorBean() == null) {
                return;
            }
            // A stored size of 0 means none has been saved. The defaults are 180x180dp for
            // stickers and 36x66dp for text. Example: at density 3.0, a new sticker gets 540x540
            // px.
            int defWidth = 0;
            if (stickerView.getTextEditorBean().getOriginWidth() == 0) {
                defWidth = isSticker ? AndroidUtils.dpToPxInt(context, 180) : AndroidUtils.dpToPxInt(context, 36);
            } else {
                defWidth = stickerView.getTextEditorBean().getOriginWidth();
            }
            int defHeight = 0;
            if (stickerView.getTextEditorBean().getOriginHeight() == 0) {
                defHeight = isSticker ? AndroidUtils.dpToPxInt(context, 180) : AndroidUtils.dpToPxInt(context, 66);
            } else {
                defHeight = stickerView.getTextEditorBean().getOriginHeight();
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    defWidth, defHeight);
            stickerView.setLayoutParams(params);
            stickerView.loadEditorBean();
            stickerView.setOnDeleteListener(this);
            // Centering is posted so that it runs after this call has added the view, when
            // parentLayout's size can be read.
            parentLayout.post(new Runnable() {
                @Override
                public void run() {
                    centerSticker(stickerView);
                }
            });
            bindStickerClick(stickerView);
            parentLayout.addView(stickerView);
        }
    }

    @Override
    public void setProgress(int progress) {
        // Let s be screenWidth/2 and m be edgeMargin. The test reduces to editLeft <= progress <=
        // editLeft + editWidth - 2m. Example: editLeft 100, editWidth 300 and m 36 keep the item
        // attached for progress 100 through 328 and detached outside that range.
        List<TextEditorBean> beans = TextEditorFacade.getInstance().getAllBeans();
        for (TextEditorBean bean : beans) {
            int textWidth = bean.getEditWidth();
            int transX = bean.getEditLeft() + edgeMargin;
            if ((screenWidth / 2 - edgeMargin - progress + transX <= screenWidth / 2) &&
                    ((screenWidth / 2 - edgeMargin - progress + transX + textWidth - edgeMargin * 2) >= screenWidth / 2)) {
                onStickerChanged(TextEditorFacade.getInstance().getStickerView(bean));
            } else {
                onStickerSelected(TextEditorFacade.getInstance().getStickerView(bean));
            }
        }
        adjustStickerCenter(progress);
    }

    @Override
    public void setLocked(boolean locked) {
        // The edit is marked dirty even when no effect panel is open.
        musicViewModel.setDirty(true);
        if (effectView != null) {
            // The locked flag is passed to the effect panel's close animation, and then the panel
            // is detached and cleared.
            effectView.closeAnim(locked);
            container.removeView(effectView);
            effectView = null;
        }
    }

    @Override
    public TextEditorView getEditorView() {
        // The plain-text editor has priority. With neither editor open, null is returned and
        // callers such as deleteBean skip recording a command.
        if (textEditorView != null) {
            return textEditorView;
        } else if (stickerTextEditorView != null) {
            return stickerTextEditorView;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasSelection() {
        // Something counts as selected when one of these is attached: the input view while text
        // items exist, the picker while stickers exist, or the delete list in any case. The &&
        // binds tighter than ||, so the last pair is a single clause.
        return (inputView != null && container.indexOfChild(inputView) != -1 && !noTextItems) ||
                (stickerEditorView != null && container.indexOfChild(stickerEditorView) != -1 && !noStickerItems) ||
                stickerDeleteView != null && container.indexOfChild(stickerDeleteView) != -1;
    }

    private void bindStickerClick(final TextStickerView stickerView) {
        stickerView.setOnViewClickListener(v -> onStickerViewClick(stickerView, v));
    }

    private boolean isViewShown(View view) {
        // isShown also requires every ancestor to be visible and the view to be attached to a
        // window. An attached panel under a hidden parent therefore reads as not shown.
        return view != null && view.isShown();
    }

    @Override
    public boolean isTextMode() {
        return isViewShown(effectView);
    }

    @Override
    public boolean isKeyboardShown() {
        return isViewShown(musicView);
    }

    protected void registerCallback() {
        // Routes the facade's events to this controller. It runs in the constructor after the
        // dimensions are set.
        TextEditorFacade.getInstance().setCallback(this);
    }

    @Override
    public boolean hasText() {
        return isViewShown(stickerTextEditorView);
    }

    @Override
    public boolean canUndo() {
        return isViewShown(textEditorView);
    }

}
