package app.ui.drag;

/**
 * Marks the media pickers (MediaFragment, VideoPhotoFragment, ImageSelectFragment) that the grid
 * holders are handed for drag handling; the pickers declare no drag methods of their own.
 */
public interface DragCallback {
}
