package app.data.model;

/**
 * Event without payload: the home pager was dragged, so open video pages drop pending gestures.
 */
public class PageResetEvent {
}
