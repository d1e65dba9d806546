/*
 * Pairs an attribute array with index constants so that the expand view's styled attributes can be
 * read by position. The array lists sixteen R.attr references, in the form Android's
 * obtainStyledAttributes takes. Each index field holds the position of its attribute in that
 * array, so passing an index to a TypedArray getter returns the matching attribute. Both the array
 * and the indexes are filled in the static initializer when the class is first used.
 */
package app.video.res;

import com.talriza.chat.R;

/**
 * Suppresses every warning for the class; it has no effect on the values.
 */
@SuppressWarnings({"ALL"})
public final class VideoStyleableRes {

    // Not a compile-time constant, because an array can never be one. Its element order must match
    // the index fields below, since index N reads element N.
    public static final int[] video_ExpandView;
    // Blank finals holding positions 0 to 15 in the array; each is assigned once in the static
    // block.
    public static final int video_ExpandView_video_Init_state;
    public static final int video_ExpandView_video_collapse_gap;
    public static final int video_ExpandView_video_ellipsis;
    public static final int video_ExpandView_video_expand_bg_Color;
    public static final int video_ExpandView_video_expand_gap;
    public static final int video_ExpandView_video_expand_hint;
    public static final int video_ExpandView_video_expand_hint_color;
    public static final int video_ExpandView_video_hash_tag_color;
    public static final int video_ExpandView_video_hint_text_size;
    public static final int video_ExpandView_video_reverse_Lines;
    public static final int video_ExpandView_video_show_expand_hint;
    public static final int video_ExpandView_video_show_shrink_hint;
    public static final int video_ExpandView_video_shrink_bg_color;
    public static final int video_ExpandView_video_shrink_hint;
    public static final int video_ExpandView_video_shrink_hint_color;
    public static final int video_ExpandView_video_toggle_enabled;

    static {
        // The index values run from 0 through 15 with no gap, matching the sixteen array elements
        // assigned at the end of this block.
        video_ExpandView_video_Init_state = 0;
        video_ExpandView_video_collapse_gap = 1;
        video_ExpandView_video_ellipsis = 2;
        video_ExpandView_video_expand_bg_Color = 3;
        video_ExpandView_video_expand_gap = 4;
        video_ExpandView_video_expand_hint = 5;
        video_ExpandView_video_expand_hint_color = 6;
        video_ExpandView_video_hash_tag_color = 7;
        video_ExpandView_video_hint_text_size = 8;
        video_ExpandView_video_reverse_Lines = 9;
        video_ExpandView_video_show_expand_hint = 10;
        video_ExpandView_video_show_shrink_hint = 11;
        video_ExpandView_video_shrink_bg_color = 12;
        video_ExpandView_video_shrink_hint = 13;
        video_ExpandView_video_shrink_hint_color = 14;
        video_ExpandView_video_toggle_enabled = 15;
        // Example: video_ExpandView_video_hint_text_size is 8, and element 8 of this array is
        // R.attr.video_hint_text_size. Reordering either list without the other would make each
        // getter read the wrong attribute.
        video_ExpandView = new int[]{R.attr.video_Init_state, R.attr.video_collapse_gap, R.attr.video_ellipsis, R.attr.video_expand_bg_Color, R.attr.video_expand_gap, R.attr.video_expand_hint, R.attr.video_expand_hint_color, R.attr.video_hash_tag_color, R.attr.video_hint_text_size, R.attr.video_reverse_Lines, R.attr.video_show_expand_hint, R.attr.video_show_shrink_hint, R.attr.video_shrink_bg_color, R.attr.video_shrink_hint, R.attr.video_shrink_hint_color, R.attr.video_toggle_enabled};
    }
}
