package app.data.model;

/**
 * Event without payload: a push notification has just been shown.
 */
public class NotificationShownEvent {
}
