/*
 * TextView that shows a title collapsed to reverseLines lines, ending with an ellipsis and an
 * expand hint. When expanded it shows the full title followed by a shrink hint. The constructors
 * read XML attributes, and initSpans then builds the hint spans and registers a one-shot layout
 * listener that replays setTitle once the view has a width. setTitle adds mention spans, stores
 * the result in fullTitle and calls buildDisplayText, which measures the title with a cached
 * StaticLayout and picks the text from expandState. toggle flips that state, notifies the
 * ExpandListener and rebuilds, and with collapsing disabled the title is set unchanged.
 */
package com.tn.module.video.widget.expand;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import app.video.res.VideoDrawableRes;
import app.video.res.VideoStringRes;
import app.video.res.VideoStyleableRes;
import app.span2.DrawableTextSpan;
import app.span2.PaddedTextSpan;

import com.blankj.utilcode.util.SizeUtils;
import com.talriza.chat.ui.activity.home.bean.MentionList;

import java.util.ArrayList;
import java.util.List;

public class ExpandView extends androidx.appcompat.widget.AppCompatTextView {
    public static final int STATE_SHRINK = 0;
    public static final int STATE_EXPAND = 1;

    /**
     * Title with mention spans already applied; every rebuild starts from this value.
     */
    private CharSequence fullTitle;
    private String ellipsis;
    private String expandHint;
    private String shrinkHint;
    private DrawableTextSpan expandSpan;
    private DrawableTextSpan shrinkSpan;
    /**
     * Collapsed text keeps this many lines, and the last kept line is read at index reverseLines -
     * 1.
     */
    private int reverseLines = 1;
    private boolean toggleEnabled = false;
    /**
     * When false, setTitle skips all measuring and hint handling.
     */
    private boolean collapseEnable = true;//是否可折叠
    private String expandGap = " ";//展开文字间隔
    private String collapseGap = " ";//折叠文字间隔

    private boolean showExpandHint = true; //是否显示展开提示
    private boolean showShrinkHint = true;//是否显示折叠提示
    private int expandHintColor = 0x99FFFFFF;//展开提示颜色
    private int shrinkHintColor = 0x99FFFFFF;//折叠提示颜色
    private int expandBgColor = 0x33FFFFFF;//展开提示背景颜色
    private int shrinkBgColor = 0x33FFFFFF;//折叠提示背景颜色
    /**
     * Pending delayed retry of setTitle; it is removed before a new one is posted, so only one is
     * queued at a time.
     */
    private Runnable mTitleRunning;
    private int expandState = STATE_SHRINK;
    private ExpandListener expandListener;
    private ClickableSpan hintClickSpan;
    private float hintTextSize;
    private String legacyHashTagText;//旧标签文字
    private String legacyHashTagUrl;//旧标签链接
    /**
     * Cached StaticLayout of the title text, reused by toggle because the title content is
     * unchanged; setTitle clears it only when the text content differs.
     */
    private Layout newlayout;
    private List<MentionList> mentionList = new ArrayList<>();
    private OnHashTagClickListener hashTagListener;
    /**
     * Set by the first global layout just before it replays the title. Before that, setTitle
     * without a width queues no retry, because that listener calls it.
     */
    private boolean laidOut = false; // 标记布局是否完成
    /**
     * Accepts a mention only if start and len are set and the range lies inside the title; with a
     * title of length 10, start 4 and len 6 pass (end 10), while len 7 fails.
     */
    private boolean isMentionInRange(MentionList mentionList, CharSequence title){
        return mentionList.getStart() != null && mentionList.getLen() != null
                && mentionList.getStart() < title.length() && (mentionList.getStart() + mentionList.getLen() <= title.length());
    }
    private int hashTagColor = 0xFFFFFFFF;

    public interface ExpandListener {
        void onExpand(ExpandView view);
        void onShrink(ExpandView view);
    }
    /**
     * 0 收起  1 展开
     */
    public int getExpandState() {
        return expandState;
    }

    public ExpandView(Context context) {
        this(context, null);
    }


    public ExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ExpandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Only attributes actually present in the XML are visited, so all others keep their field
     * initialisers; both branches end in initSpans.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, VideoStyleableRes.video_ExpandView);
            int indexCount = ta.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = ta.getIndex(i);
                if (index == VideoStyleableRes.video_ExpandView_video_hint_text_size) {
                    hintTextSize = ta.getDimension(index, 0);
                } else if (index == VideoStyleableRes.video_ExpandView_video_reverse_Lines) {
                    reverseLines = ta.getInteger(index, 1);
                } else if (index == VideoStyleableRes.video_ExpandView_video_ellipsis) {
                    ellipsis = ta.getString(index);
                } else if (index == VideoStyleableRes.video_ExpandView_video_expand_hint) {
                    expandHint = ta.getString(index);
                } else if (index == VideoStyleableRes.video_ExpandView_video_shrink_hint) {
                    shrinkHint = ta.getString(index);
                } else if (index == VideoStyleableRes.video_ExpandView_video_toggle_enabled) {
                    toggleEnabled = ta.getBoolean(index, toggleEnabled);
                } else if (index == VideoStyleableRes.video_ExpandView_video_show_expand_hint) {
                    showExpandHint = ta.getBoolean(index, showExpandHint);
                } else if (index == VideoStyleableRes.video_ExpandView_video_show_shrink_hint) {
                    showShrinkHint = ta.getBoolean(index, showShrinkHint);
                } else if (index == VideoStyleableRes.video_ExpandView_video_expand_hint_color) {
                    expandHintColor = ta.getInteger(index, 0x99FFFFFF);
                } else if (index == VideoStyleableRes.video_ExpandView_video_shrink_hint_color) {
                    shrinkHintColor = ta.getInteger(index, 0x99FFFFFF);
                } else if (index == VideoStyleableRes.video_ExpandView_video_expand_bg_Color) {
                    expandBgColor = ta.getInteger(index, 0x33FFFFFF);
                } else if (index == VideoStyleableRes.video_ExpandView_video_shrink_bg_color) {
                    shrinkBgColor = ta.getInteger(index, 0x33FFFFFF);
                } else if (index == VideoStyleableRes.video_ExpandView_video_Init_state) {
                    // XML may start the view expanded; any value other than 0 or 1 falls through
                    // to buildDisplayText's final return.
                    expandState = ta.getInteger(index, STATE_SHRINK);
                } else if (index == VideoStyleableRes.video_ExpandView_video_expand_gap) {
                    expandGap = ta.getString(index);
                } else if (index == VideoStyleableRes.video_ExpandView_video_collapse_gap) {
                    collapseGap = ta.getString(index);
                }else if (index == VideoStyleableRes.video_ExpandView_video_hash_tag_color) {
                    hashTagColor = ta.getInteger(index,hashTagColor);
                }
            }
            ta.recycle();
            initSpans();
        } else {
            initSpans();//初始化
        }
    }
    private void initSpans() {
        // A size of 0 means no attribute was given, so the hint uses the TextView's own text size.
        if (this.hintTextSize == 0) {//若未设定hint文字大小，则使用textView默认大小
            this.hintTextSize = this.getTextSize();
        }
        boolean isRtl = this.getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        expandSpan = new DrawableTextSpan(getContext(), VideoDrawableRes.video_ic_expand, expandHintColor, expandBgColor, this.hintTextSize, 5,isRtl);
        shrinkSpan = new DrawableTextSpan(getContext(), VideoDrawableRes.video_ic_collapse, shrinkHintColor, shrinkBgColor, this.hintTextSize, 5,isRtl);
        setMovementMethod(new LinkMovementMethod());//响应点击事件
        // Empty strings from XML are replaced too, not just missing ones; the gaps are only
        // defaulted when null.
        if (TextUtils.isEmpty(ellipsis)) {
            ellipsis = "...";
        }
        if (TextUtils.isEmpty(expandHint)) {
            expandHint = getResources().getString(VideoStringRes.video_more);
        }
        if (TextUtils.isEmpty(shrinkHint)) {
            shrinkHint = getResources().getString(VideoStringRes.video_hide);
        }
        if (null == expandGap) {
            expandGap = " ";
        }
        if (null == collapseGap) {
            collapseGap = " ";
        }
        // Fires once, then removes itself, and marks the view as laid out. It replays the stored
        // title so a title set before measuring is finally shown.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                laidOut = true; //布局完成，置true
                setTitle(fullTitle);// 在OnGlobalLayoutListener 中调用
            }
        });
    }

    /**
     * 保存旧的 hash 标签
     * @param hasTagText tag 文字
     * @param tagUrl 标签 url
     */
    public void addLegacyHashTag(String hasTagText, String tagUrl) {
        this.legacyHashTagText = hasTagText;
        this.legacyHashTagUrl = tagUrl;
    }


    /**
     * Stays false until buildDisplayText has built a layout, which needs a known width.
     */
    public boolean isOutLines() {
        return null != newlayout && newlayout.getLineCount() > reverseLines;
    }

    /**
     * @note 展开收起
     */
    public void toggle() {
        // The check is on the displayed text, so a title that already fits (and so shows no hint)
        // cannot be toggled.
        if (!getText().toString().contains(expandHint) && !getText().toString().contains(shrinkHint)) {//未显示提示文字时不响应
            return;
        }
        switch (expandState) {
            case STATE_EXPAND:
                expandState = STATE_SHRINK;
                if (expandListener != null) {
                    expandListener.onShrink(this);
                }
                break;
            case STATE_SHRINK:
                expandState = STATE_EXPAND;
                if (expandListener != null) {
                    expandListener.onExpand(this);
                }
                break;
        }
        // Rebuilds from the same fullTitle, so the cached layout is kept and only the hint part
        // changes.
        setTitle(fullTitle);
    }

    /**
     * Does not redraw; the list is applied by the next setTitle call.
     */
    public void setMentionList(List<MentionList> mentionLists) {
        this.mentionList.clear();
        if(mentionLists != null && !mentionLists.isEmpty()) {
            this.mentionList.addAll(mentionLists);
        }
    }

    /**
     * 设置标题
     * @param title title
     */
    public void setTitle(CharSequence title) {
        if (collapseEnable) {
            // TextUtils.equals compares characters, so the spanned fullTitle passed back from
            // toggle or the layout listener counts as equal to itself.
            if (!TextUtils.equals(title,fullTitle)){
                newlayout = null;// 标题不一样了，就需要重新布局，所以直接赋null
            }
            if (TextUtils.isEmpty(title)) {
                this.fullTitle = title;
            } else {
                SpannableStringBuilder builderEmoji  = new SpannableStringBuilder(title);
                for (MentionList mentionList : mentionList) {
                    if (isMentionInRange(mentionList, title)) {
                        int start = mentionList.getStart();// 开始位置
                        int end = mentionList.getStart() + mentionList.getLen();//根据开始位置和长度等到结束位置
                        // Each mention range gets a coloured padded span, plus a click span that
                        // passes the mention's user id and name to the listener.
                        builderEmoji.setSpan(new PaddedTextSpan(Color.parseColor("#4C9FFE"), 0, SizeUtils.dp2px(12)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ClickableSpan uidClickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (hashTagListener !=null){
                                    hashTagListener.onHashTagClick(mentionList.getUserId(),mentionList.getUserName());
                                }
                            }
                        };
                        builderEmoji.setSpan(uidClickableSpan,start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // ClickableSpan receives taps only through LinkMovementMethod; the
                        // transparent highlight hides the press background.
                        setMovementMethod(LinkMovementMethod.getInstance());
                        // 去掉textview点击文字透明背景色
                        setHighlightColor(Color.parseColor("#00000000"));
                    }
                }
                this.fullTitle = builderEmoji;
            }
            // This is 0 before the first measure, and then the title cannot be fitted yet.
            int width = getLayoutWidth();//新获取
            if (width > 0) {
                super.setText(fullTitle != null ? buildDisplayText(width) : title);
            } else {
                // Before the first layout no retry is queued, because the layout listener will
                // replay the title; after it, a missing width is retried every 100 ms.
                if (laidOut) {
                    if (mTitleRunning != null) {
                        removeCallbacks(mTitleRunning);
                    }
                    postDelayed(mTitleRunning = () -> applyTitleDelayed(title), 100);
                }
            }
        } else {
            // Cancels any queued retry so it cannot later overwrite this uncollapsed text.
            if (mTitleRunning != null) {
                removeCallbacks(mTitleRunning);
            }
            this.fullTitle = title;
            super.setText(title);
        }
    }

    private void applyTitleDelayed(CharSequence title) {
        setTitle(title);
    }

    public void setCollapseEnable(boolean collapseEnable) {
        this.collapseEnable = collapseEnable;
    }

    public void setExpandListener(ExpandListener listener) {
        this.expandListener = listener;
    }

    public void setOnClickHashTagListener(OnHashTagClickListener listener){
        this.hashTagListener = listener;
    }

    /**
     * Builds the text to display for the given width, using expandState, reverseLines and the
     * cached layout.
     */
    private CharSequence buildDisplayText(int width) {
        TextPaint paint = getPaint();
        // Concatenating with "" drops the spans, so layout and breakText measure plain characters
        // only.
        final String text = (fullTitle != null) ? fullTitle + "" : "";
        // 构造TextView的静态文本布局
        // 该布局的排版行为
        // 和TextView排版一致
        if (newlayout == null){
            newlayout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        }
        final int lineCount = newlayout.getLineCount();
        // The title fits within the line limit, so it is shown whole, with no hint.
        if (lineCount <= reverseLines) {//没达到最大显示行数
            return asDisplayText(new SpannableStringBuilder(fullTitle == null ? " " : fullTitle));
        }
        switch (expandState) {
            case STATE_SHRINK: {//未展开
                //获得点击展开点
                int lastLineStart = newlayout.getLineStart(reverseLines - 1);
                int lastLineEnd = newlayout.getLineEnd(reverseLines - 1);
                int end = measureFitEnd(text, paint, lastLineStart, lastLineEnd, width);
                // Clamps end to length - 1; with a 20-character title and end 20, end becomes 19.
                if (fullTitle != null && (fullTitle.length() <= end)) {//防止越界
                    end = fullTitle.length() - 1;
                }
                // When nothing fits (end 0), the raw title is returned without an ellipsis or
                // hint.
                if (fullTitle != null && end > 0) {//展开提示完整展示
                    CharSequence dl = fullTitle.subSequence(0, end);
                    SpannableStringBuilder builder = new SpannableStringBuilder(dl).append(ellipsis);
                    if (showExpandHint) {
                        builder.append(expandGap);
                        builder.append(expandHint);
                        // The span covers both the gap and the hint, so tapping the gap also
                        // toggles.
                        int start = builder.length() - expandGap.length() - expandHint.length();
                        int stop = builder.length();
                        if (start < 0) {
                            start = 0;
                        }
                        builder.setSpan(hintClickSpan, start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //应用hint span
                        builder.setSpan(expandSpan, start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    return asDisplayText(builder);
                }
                return fullTitle;
            }
            case STATE_EXPAND: {
                // Expanded text is the full title, followed by the gap and the shrink hint styled
                // by shrinkSpan.
                if (showShrinkHint) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(fullTitle);
                    builder.append(collapseGap).append(shrinkHint);
                    int start = builder.length() - collapseGap.length() - shrinkHint.length();
                    int stop = builder.length();
                    if (start < 0) {
                        start = 0;
                    }
                    builder.setSpan(hintClickSpan, start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(shrinkSpan, start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return asDisplayText(builder);
                }
                return asDisplayText(new SpannableStringBuilder(fullTitle));
            }
        }
        // Reached only when expandState is neither constant, for example an unknown initial state
        // from XML.
        return asDisplayText(new SpannableStringBuilder(fullTitle));
    }

    private CharSequence asDisplayText(SpannableStringBuilder builder) {
        return builder;
    }

    /**
     * breakText counts how many characters from start fit in the width, minus the width expandSpan
     * reports for the ellipsis and hint; adding start turns that count into an absolute index. For
     * example, width 600 with 150 reserved, starting at 40 with 25 characters fitting in 450,
     * gives 65.
     */
    private int measureFitEnd(
            String text,
            TextPaint paint,
            int start,
            int end,
            int mMaxWidth) {
        return paint.breakText(text,
                start,
                end,
                true,
                mMaxWidth - expandSpan.measureWidth(paint, ellipsis, showExpandHint ? (expandHint + expandGap) : ""),
                null) + start;
    }

    /**
     * @note 获取layout 宽
     */
    private int getLayoutWidth(){
        // Prefers the current Layout's width and falls back to the view width minus horizontal
        // padding; it returns 0 when the view has not been measured.
        Layout layout = getLayout();
        int width = layout != null ? layout.getWidth() : 0;
        if (width <=0 && getWidth()!=0){
            width = getWidth() - getPaddingLeft() - getPaddingRight();
        }
        return width;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public interface OnHashTagClickListener{
        void onHashTagClick(String hashTagId,String hashTagName);
    }
}
