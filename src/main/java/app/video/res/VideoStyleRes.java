/*
 * Holds style resource identifiers as literal int constants, with all warnings suppressed for the
 * class.
 */
package app.video.res;

@SuppressWarnings({"ALL"})
public final class VideoStyleRes {

    public static final int Video_Dialog = 2131952277;
    public static final int video_BottomDialog = 2131952552;

    public static final int Video_TranslucentDialogStyle = 2131952278;
    public static final int video_ImgRoundedStyle = 2131952553;

}
