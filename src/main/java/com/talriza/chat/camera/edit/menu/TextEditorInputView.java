/*
 * Builds a bottom panel for editing a text sticker: an input field whose every change is forwarded
 * to a listener, a horizontal color strip, three tabs (text, background, stroke) that choose which
 * color the strip edits, and a font cycler. setTextEditorBean picks the sticker view that color
 * and font choices are applied to, and fills the input and the color indicator dots from the bean.
 * The view is its own LifecycleOwner, so the view model's color LiveData is delivered only while
 * the view is attached, and loaded colors replace the built-in defaults. Color items that scroll
 * into view are collected once per id and tab type, then sent as one statistics event when the
 * panel closes or pauses. The soft keyboard is shown on creation, and its reported height moves
 * the panel's bottom margin.
 */
package com.talriza.chat.camera.edit.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.keyboard.KeyboardHeightPopup;
import app.camera.sticker.ColorAdapter;
import app.text.history.TextContentAction;
import app.view2.FontPresets;
import app.view2.ViewSlideAnimations;
import app.video.clip.StickerViewModel;
import camera.edit.TextInputListener;
import camera.edit.TextEditorController;
import app.util2.AndroidUtils;
import edit.text.TextEditorFacade;
import json.JsonUtils;

import com.talriza.chat.R;
import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.edit.bean.TextEditorColorBean;
import com.talriza.chat.camera.edit.bean.DefaultColors;
import com.talriza.chat.camera.edit.widget.NonFirstItemOffsetDecoration;
import com.talriza.chat.camera.edit.widget.text.TextStickerView;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.exposure.ExposureCallback;
import com.talriza.chat.exposure.ExposureScrollListener;

import java.util.ArrayList;
import java.util.List;

public class TextEditorInputView extends RelativeLayout implements View.OnClickListener,
        ColorAdapter.OnColorClickListener, LifecycleOwner {

    private EditText editText;
    private ImageView btnInputOk;
    private TextEditorController editorControl;
    private RecyclerView colorRecyclerView;
    private LinearLayout tabLayoutText;
    private LinearLayout tabLayoutBackground;
    private LinearLayout tabLayoutStroke;
    private ImageView textColorIcon;
    private ImageView backgroundColorIcon;
    private ImageView strokeColorIcon;
    private TextView fontTextView;
    private KeyboardHeightPopup keyboardHelper;
    private ColorAdapter colorAdapter;
    private List<TextEditorColorBean.DataBean> displayedColors;
    private StickerViewModel editorNetViewModel;
    private List<TextEditorColorBean.DataBean> allColors;
    private TextEditorBean textEditorBean;
    private List<LinearLayout> tabLayouts;
    private TextStickerView stickerView;
    /**
     * Grows by one on every font switch and is only reduced modulo the font count when read.
     */
    private int typefaceIndex;
    /**
     * Cleared when the user confirms with the OK button; the owner reads it through
     * isCanRemoveView.
     */
    private boolean canRemoveView = true;
    private LifecycleRegistry lifecycleRegistry;
    /**
     * Text given to setEditText, kept until restoreText hands it back once.
     */
    private String originalText = null;
    /**
     * Same text as originalText, kept so that confirming can tell whether the content changed.
     */
    private String previousText;
    private TextInputListener editChangeListener;
    /**
     * Smallest keyboard offset reported so far; it starts at 0 and can only decrease.
     */
    private int bottomMarginOffset = 0;
    private Status status = Status.TEXT;
    private int maxTextLength = 50;

    /**
     * Created lazily on the first call to startExposureTracking and reused afterwards.
     */
    private ExposureScrollListener exposureTracker;
    /**
     * Null between flushes; when present it holds at least one entry, and entries are unique by
     * item_id plus item_type.
     */
    private List<CameraEffectTypeId> pendingColorItems;


    /**
     * Runs an exposure pass over the color strip and retries with one fewer attempt while nothing
     * has been recorded yet. For example, scheduleExposure(100) allows up to 100 passes 50 ms
     * apart, about 5 s. A hidden strip or a missing tracker ends the chain.
     */
    private void checkColorExposure(int delayed) {
        if (colorRecyclerView.getVisibility() == View.VISIBLE && exposureTracker != null) {
            exposureTracker.checkExposure(colorRecyclerView);

            if (pendingColorItems == null || pendingColorItems.isEmpty()) {
               scheduleExposure(delayed - 1);
            }
        }
    }

    /**
     * Posts the next pass 50 ms later only while attempts remain, so a count of 0 or less stops
     * the chain.
     */
    private void scheduleExposure(int delayed) {
        if (delayed > 0 && colorRecyclerView != null) {
            colorRecyclerView.postDelayed(() -> checkColorExposure(delayed), 50);
        }
    }

    public TextEditorInputView(Context context) {
        super(context);
        init(context);
    }

    public TextEditorInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Order matters: bindViews finds the views that initColorList and initListeners use, and
     * initColorList creates lifecycleRegistry before onAttachedToWindow needs it.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_input_editor, this, true);
        bindViews();
        initColorList();
        initListeners();
    }

    /**
     * The text tab starts selected to match the initial TEXT status. The label starts at "1"
     * because typefaceIndex starts at 0 and switchFont shows the index plus one.
     */
    @SuppressLint("SetTextI18n")
    private void initViews() {
        tabLayouts = new ArrayList<>();
        tabLayoutText = findViewById(R.id.tab_text);
        tabLayoutBackground = findViewById(R.id.tab_background);
        tabLayoutStroke = findViewById(R.id.tab_stroke);
        textColorIcon = findViewById(R.id.iv_text_color_dot);
        backgroundColorIcon = findViewById(R.id.iv_background_color_dot);
        strokeColorIcon = findViewById(R.id.iv_stroke_color_dot);
        fontTextView = findViewById(R.id.tv_font);
        tabLayouts.add(tabLayoutText);
        tabLayouts.add(tabLayoutBackground);
        tabLayouts.add(tabLayoutStroke);
        selectTab(tabLayoutText);
        fontTextView.setText(getResources().getString(R.string.text) + "1");
    }

    private void initListeners() {
        // Every change, including those made by setText in applyTextBean and setEditText, passes
        // the whole current text to editChangeListener when one is set.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null != editChangeListener) {
                    editChangeListener.onTextInput(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btnInputOk.setOnClickListener(this);
        tabLayoutText.setOnClickListener(this);
        tabLayoutBackground.setOnClickListener(this);
        tabLayoutStroke.setOnClickListener(this);
        fontTextView.setOnClickListener(this);
        addChildAttachListener();
    }

    /**
     * Each color item view that gets attached as the strip scrolls or rebinds has its scale reset.
     * It is enlarged only if its position matches the color the bean holds for the current tab, so
     * a reused view does not keep an earlier item's enlargement. indexOfColor returns 0 for a null
     * or unknown color, so the first item is enlarged in that case.
     */
    private void addChildAttachListener() {
        colorRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                RecyclerView.LayoutManager layoutManager = colorRecyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                int pos = layoutManager.getPosition(view);

                switch (status) {
                    case TEXT: {
                        int index = indexOfColor(textEditorBean.getTextColor());
                        setItemScale(view, pos == index);
                    }
                    break;
                    case STROKE: {
                        int index = indexOfColor(textEditorBean.getTextStrokeColor());
                        setItemScale(view, pos == index);
                    }
                    break;
                    case BACKGROUND: {
                        int index = indexOfColor(textEditorBean.getTextBackgroundColor());
                        setItemScale(view, pos == index);
                    }
                    break;

                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
    }

    /**
     * Cycles through FontPresets.fonts, and the modulo keeps the lookup in range. For example,
     * with 5 fonts an index of 6 picks font 1 and the label shows "2". The font is applied to the
     * label and, if one is set, to the sticker.
     */
    @SuppressLint("SetTextI18n")
    private void switchFont() {
        typefaceIndex++;
        Typeface typeface = FontPresets.fonts[typefaceIndex % FontPresets.fonts.length];
        fontTextView.setTypeface(typeface);
        if (null != stickerView) {
            stickerView.setTextTypeface(typeface, true);
        }
        fontTextView.setText(getResources().getString(R.string.text) + (typefaceIndex % FontPresets.fonts.length + 1));
    }

    /**
     * Selects only the tab that matches by identity and clears the others; a view that is not in
     * tabLayouts clears all three.
     */
    private void selectTab(View view) {
        for (LinearLayout tab : tabLayouts) {
            if (tab == view){
                tab.setSelected(true);
            }else {
                tab.setSelected(false);
            }

        }
    }

    /**
     * The cast requires the context to be an Activity. Showing the popup is deferred with post
     * until the input has been laid out, and every height report goes to adjustBottomMargin.
     */
    private void initKeyboardHelper() {
        keyboardHelper = new KeyboardHeightPopup((Activity) getContext());
        TextEditorInputView self = this;
        editText.post(() -> self.refreshKeyboard());

        keyboardHelper.setListener((keyboardOffset, height) -> self.adjustBottomMargin(keyboardOffset, height));


    }

    /**
     * The margin is the offset minus the smallest offset seen so far. For example, offsets 0 then
     * 800 give margins 0 then 800, but an early report of -20 turns a later 800 into 820. The
     * parent's layout params must be ConstraintLayout params or the cast fails.
     */
    private void adjustBottomMargin(int keyboardOffset, int height) {
        bottomMarginOffset = Math.min(bottomMarginOffset, keyboardOffset);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        layoutParams.bottomMargin = keyboardOffset - bottomMarginOffset;
        requestLayout();
    }

    private void refreshKeyboard() {
        keyboardHelper.show();
    }

    /**
     * Focus is requested at once, but showing the keyboard waits for post. setClickable(true)
     * makes the panel consume touches instead of letting them reach views beneath it.
     */
    private void bindViews() {
        editText = findViewById(R.id.edit_text);
        btnInputOk = findViewById(R.id.ib_ok);
        colorRecyclerView = findViewById(R.id.recycler_view_colors);
        editText.requestFocus();
        final TextEditorInputView self = this;
        editText.post(() -> self.showKeyboard());
        initViews();
        initKeyboardHelper();

        setClickable(true);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.showSoftInput(editText, 0);
        }
    }

    /**
     * Public so the owner can dismiss the keyboard; the OK button also calls it.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Flushes the collected color exposures before sliding out over 400 ms.
     */
    public void closeAnim() {
        reportColorUsage();
        ViewSlideAnimations.slideOutToBottomDefault(this, 400);
    }

    /**
     * Restarts exposure tracking, then slides in from the bottom over 400 ms.
     */
    public void openAnim() {
        startExposureTracking();
        ViewSlideAnimations.slideInFromBottomDefault(this, 400);
    }


    @Override
    public void onClick(View view) {

        // Confirm marks the view as not removable and re-enables music. If the input is empty and
        // no text items exist, it asks the controller to saveText. A TextContentAction is added
        // only when the text from setEditText and the current text are both non-empty and differ.
        // performTempCommand gets true only when both are empty. The keyboard is hidden even
        // without a controller.
        if (view.getId() == R.id.ib_ok) {

            setCanRemoveView(false);
            if (null != editorControl) {
                editorControl.setMusicEnabled(true);
                if (TextUtils.isEmpty(editText.getText().toString()) && getTextItemCount() == 0) {
                    editorControl.saveText();
                }
                TextEditorView editorView = editorControl.getEditorView();

                if (!TextUtils.isEmpty(previousText) && !previousText.equals(editText.getText().toString())
                        && !TextUtils.isEmpty(editText.getText().toString()) && null != editorView) {
                    editorView.addCommand(new TextContentAction(previousText, editText.getText().toString(), textEditorBean));

                }
                if (null != editorView) {
                    editorView.performTempCommand(TextUtils.isEmpty(previousText) && TextUtils.isEmpty(editText.getText().toString()));
                }
            }
            hideSoftInput();

        } else if (view.getId() == R.id.tab_text) {
            // Each tab rebuilds the strip: TEXT has no "none" entry, while background and stroke
            // get one. Exposure retries restart only on a real tab change, since the recorded
            // item_type depends on status.
            boolean change = status != Status.TEXT;
            status = Status.TEXT;
            selectTab(view);
            refreshColorList(false);
            if (change)
            scheduleExposure(100);

        } else if (view.getId() == R.id.tab_background) {
            boolean change = status != Status.BACKGROUND;
            status = Status.BACKGROUND;
            selectTab(view);
            refreshColorList(true);
            if (change) scheduleExposure(100);

        } else if (view.getId() == R.id.tab_stroke) {
            boolean change = status != Status.STROKE;
            status = Status.STROKE;
            selectTab(view);
            refreshColorList(true);
            if (change) scheduleExposure(100);
        } else if (view.getId() == R.id.tv_font) {
            switchFont();
        }
    }

    /**
     * Rebuilds displayedColors in place from allColors; it is the list given to the ColorAdapter
     * constructor. For BACKGROUND and STROKE an empty DataBean is put first as the "none" choice,
     * moving every color one position right, so 20 colors become 21 items. hasNone tells the
     * adapter to show that placeholder.
     */
    private void refreshColorList(boolean hasNone) {
        if (status == Status.TEXT) {
            displayedColors.clear();
            displayedColors.addAll(allColors);

        } else {
            displayedColors.clear();
            displayedColors.add(new TextEditorColorBean.DataBean());
            displayedColors.addAll(allColors);

        }

        colorAdapter.setPlaceholderEnabled(hasNone);
        colorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onColorClick(View clickView, TextEditorColorBean.DataBean data) {
        // A click counts as "none" when data is null, or when it has no color list, id 0, angle 0
        // and no cover URL, which is the shape of the empty placeholder. && binds tighter than ||,
        // so those four checks form one group.
        boolean none = null == data ||
                null == data.getColorValueList() &&
                        data.getTextColorId() == 0 &&
                        data.getAngle() == 0 &&
                        null == data.getCoverUrl();

        // Without a target sticker the click is ignored completely, including the highlight and
        // the statistics event.
        TextStickerView sticker = stickerView;
        if (sticker == null) {
            return;
        }
        updateItemScales(clickView);
        // Reports the tab type and the color id, or "null" when data is null.
        StatisticsManager.onEvent(100212, getType(), null == data ? "null" : data.getTextColorId() + "");

        switch (status) {
            case TEXT:
                // For each tab, "none" sets a fallback (white text, transparent stroke or fill)
                // and hides that tab's dot, while a real color is applied from the bean and shows
                // the dot.
                if (none) {
                    sticker.setTextColor(Color.WHITE, true);
                    textColorIcon.setVisibility(INVISIBLE);
                } else {
                    sticker.setTextColor(data);
                    textColorIcon.setVisibility(VISIBLE);
                }
                break;
            case STROKE:
                if (none) {
                    sticker.setTextStrokeColor(Color.TRANSPARENT, true);
                    strokeColorIcon.setVisibility(INVISIBLE);
                } else {
                    sticker.setTextStrokeColor(data);
                    strokeColorIcon.setVisibility(VISIBLE);
                }
                break;
            case BACKGROUND:
                if (none) {
                    sticker.setFillColor(Color.TRANSPARENT, true);
                    backgroundColorIcon.setVisibility(INVISIBLE);
                } else {
                    sticker.setFillColor(data);
                    backgroundColorIcon.setVisibility(VISIBLE);
                }
                break;
        }
    }

    /**
     * Both lists start from the default colors without a placeholder, matching the initial TEXT
     * tab, and the strip's decoration gets a 14 dp left inset. The lifecycle starts at CREATED, so
     * a LiveData observer added before attach receives nothing yet.
     */
    private void initColorList() {
        displayedColors = new ArrayList<>();
        allColors = new ArrayList<>();
        displayedColors.addAll(DefaultColors.loadDefaultColors().getData());
        allColors.addAll(DefaultColors.loadDefaultColors().getData());
        colorAdapter = new ColorAdapter(getContext(), displayedColors);
        colorAdapter.setOnColorClickListener(this);
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        colorRecyclerView.addItemDecoration(new NonFirstItemOffsetDecoration(new Rect(AndroidUtils.dpToPxInt(getContext(), 14),
                0, 0, 0)));
        colorRecyclerView.setAdapter(colorAdapter);

        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
    }

    /**
     * RESUMED lets LiveData observers bound to this view deliver values.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    /**
     * DESTROYED removes observers bound to this view's lifecycle; the keyboard height popup is
     * released here too.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        keyboardHelper.release();
    }

    /**
     * Counts the facade's beans that are not stickers.
     */
    private int getTextItemCount() {
        int count = 0;
        for (TextEditorBean item : TextEditorFacade.getInstance().getAllBeans()) {
            if (!item.isSticker()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Starts the color load, then observes the result bound to this view, so onColorsLoaded runs
     * only while attached.
     */
    public void setEditorNetViewModel(StickerViewModel editorNetViewModel) {
        this.editorNetViewModel = editorNetViewModel;
        editorNetViewModel.loadTextColors();
        //monitor load text color source
        editorNetViewModel.getTextColors().observe(this, this::onColorsLoaded);
    }

    /**
     * A null result keeps the current colors. Otherwise the strip follows the same placeholder
     * rule as refreshColorList, allColors is replaced for later tab switches, and tracking
     * restarts for the new items.
     */
    private void onColorsLoaded(TextEditorColorBean textEditorColorBean) {
        if (null != textEditorColorBean) {
            if (status == Status.TEXT) {
                displayedColors.clear();
                displayedColors.addAll(textEditorColorBean.getData());
            } else {
                displayedColors.clear();
                displayedColors.add(new TextEditorColorBean.DataBean());
                displayedColors.addAll(textEditorColorBean.getData());
            }

            allColors.clear();
            allColors.addAll(textEditorColorBean.getData());
            colorAdapter.notifyDataSetChanged();
            startExposureTracking();
        }
    }

    /**
     * Maps the current tab to the type string used in click and exposure statistics; TEXT is the
     * fallback.
     */
    private String getType() {
        String data;
        if (status == Status.BACKGROUND) {
            data = "t_background_color";
        } else if (status == Status.STROKE) {
            data = "t_border_color";
        } else {
            data = "t_text_color";
        }
        return data;

    }

    /**
     * The tracker is built once. Removing it before adding keeps repeated calls from openAnim,
     * onResume and each color load from registering it twice. The call then allows up to 100
     * exposure passes.
     */
    private void startExposureTracking() {

        if (colorRecyclerView == null) {
            return;
        }

        if (exposureTracker == null) {
            exposureTracker = new ExposureScrollListener(1.0f, new ExposureCallback() {
                @Override
                public void onItemExposed(int position, View view) {
                    recordColorItem(position, view);
                }
            });
        }

        colorRecyclerView.removeOnScrollListener(exposureTracker);
        colorRecyclerView.addOnScrollListener(exposureTracker);
       scheduleExposure(100);
    }

    /**
     * Records an exposed color once per id and tab type. A position with no item is skipped, and
     * the list is created on the first record, which also stops the pending retries in
     * checkColorExposure.
     */
    private void recordColorItem(int position, View view) {
        if (colorAdapter == null) {
            return;
        }

        TextEditorColorBean.DataBean item = colorAdapter.getItem(position);
        if (item == null)
            return;


        CameraEffectTypeId daily = new CameraEffectTypeId();

        daily.item_id = item.getTextColorId() + "";
        daily.item_type = getType();

        if (null == pendingColorItems) {
            pendingColorItems = new ArrayList<>();
        }
        for (CameraEffectTypeId entry : pendingColorItems) {
            if (TextUtils.equals(entry.item_id, daily.item_id)
                    && TextUtils.equals(entry.item_type, daily.item_type)) {
                return;
            }
        }
        pendingColorItems.add(daily);
    }

    /**
     * Null is ignored. Otherwise the facade supplies the sticker view for this bean, which
     * receives later color and font choices.
     */
    public void setTextEditorBean(TextEditorBean data) {
        if (null == data) {
            return;
        }
        this.textEditorBean = data;
        stickerView = TextEditorFacade.getInstance().getStickerView(data);
        applyTextBean();
    }

    /**
     * Shows a dot for each color the bean already has. typefaceIndex is set to the first identical
     * font, so the next switchFont moves on from the bean's font. setText triggers the text
     * watcher, and the cursor is then moved to the end.
     */
    private void applyTextBean() {
        if (null == textEditorBean) {
            return;
        }
        if (null != textEditorBean.getTextColor()) {
            textColorIcon.setVisibility(VISIBLE);
        }
        if (null != textEditorBean.getTextBackgroundColor()) {
            backgroundColorIcon.setVisibility(VISIBLE);
        }
        if (null != textEditorBean.getTextStrokeColor()) {
            strokeColorIcon.setVisibility(VISIBLE);
        }
        fontTextView.setTypeface(FontPresets.fonts[textEditorBean.getTypefaceIndex()]);
        typefaceIndex = indexOfTypeface(FontPresets.fonts[textEditorBean.getTypefaceIndex()]);
        editText.setText(textEditorBean.getText());
        editText.setSelection(editText.getText().length());

    }

    public TextEditorBean getTextEditorBean() {
        return textEditorBean;
    }

    public boolean isCanRemoveView() {
        return canRemoveView;
    }

    public void setCanRemoveView(boolean canRemoveView) {
        this.canRemoveView = canRemoveView;
    }

    /**
     * Matches by color id and searches displayedColors, so the index already counts the
     * placeholder when it is shown. A null color or no match gives 0.
     */
    private int indexOfColor(TextEditorColorBean.DataBean color) {
        if (null == color) {
            return 0;
        }
        for (int i = 0; i < displayedColors.size(); i++) {
            if (displayedColors.get(i).getTextColorId() == color.getTextColorId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Compares by identity and returns the first match, or 0 when none matches.
     */
    private int indexOfTypeface(Typeface typeface) {
        for (int i = 0; i < FontPresets.fonts.length; i++) {
            if (FontPresets.fonts[i] == typeface) {
                return i;
            }
        }
        return 0;
    }

    public String getOriginalText() {
        return originalText;
    }

    /**
     * Sets the text, which fires the watcher, and stores it both for the change check on confirm
     * and for restoreText. All of it is selected so typing replaces it, and the keyboard is shown.
     */
    public void setEditText(String originalText) {
        editText.setText(originalText);
        previousText = originalText;
        editText.selectAll();
        this.originalText = originalText;
        showKeyboard();
    }

    /**
     * Sends the stored original back once through the listener, then clears it, so later calls do
     * nothing until setEditText runs again.
     */
    public void restoreText() {
        if (null != editChangeListener && null != originalText) {
            editChangeListener.onTextInput(originalText);
            originalText = null;
        }

    }

    /**
     * Which color the strip currently edits; it also picks the bean color to highlight and the
     * statistics type.
     */
    enum Status {
        TEXT,
        BACKGROUND,
        STROKE,
    }

    public void setOnEditChangeListener(TextInputListener editChangeListener) {
        this.editChangeListener = editChangeListener;
    }

    /**
     * Selected items are drawn 10% larger, and the others are reset to normal size.
     */
    private void setItemScale(View itemView, boolean selected) {
        itemView.setScaleX(selected ? 1.1f : 1.0f);
        itemView.setScaleY(selected ? 1.1f : 1.0f);
    }

    /**
     * Only children attached right now are rescaled; items attached later get their scale from the
     * attach listener.
     */
    private void updateItemScales(View selectedView) {

        int count = colorRecyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = colorRecyclerView.getChildAt(i);
            boolean selected = (selectedView == itemView);
            setItemScale(itemView, selected);
        }
    }

    public void setTextEditorInputControl(TextEditorController controller) {
        this.editorControl = controller;
    }

    /**
     * Resumes exposure collection when the host resumes.
     */
    public void onResume() {
        startExposureTracking();
    }

    /**
     * Flushes the exposures collected so far when the host pauses.
     */
    public void onPause() {
        reportColorUsage();
    }

    /**
     * Runs a last exposure pass, then sends all collected items as JSON in one event and drops the
     * list so the next session starts empty. Nothing is sent when no item was recorded since the
     * last flush.
     */
    private void reportColorUsage() {
        //final check and flush cache
        if (exposureTracker != null) {
            exposureTracker.checkExposure(colorRecyclerView);
        }

        if (pendingColorItems != null) {
            Event1Min event = StatisticsManager.getInstance().obtainEvent(100211);
            event.extra = JsonUtils.toJson(pendingColorItems);
            StatisticsManager.getInstance().sendEvent(event, false);
            pendingColorItems.clear();
            pendingColorItems = null;
        }
    }
}
