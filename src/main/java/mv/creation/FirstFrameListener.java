package mv.creation;

/**
 * Told when the MV preview (FirstFramePreview) has drawn its first frame past position 0; MvCreateHelper hands it on.
 */
public interface FirstFrameListener {
    void onFirstFrame();
}
