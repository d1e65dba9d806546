package stats;

/**
 * Posted on EventBus when the main pager leaves its first page (MainTabActivity), so pages that
 * play or count views can pause.
 */
public class PageChangeEvent {
}
