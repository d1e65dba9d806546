package app.data.model;

/**
 * Event without payload.
 */
public class EmptyCache {
}
