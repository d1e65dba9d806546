package model;

/**
 * EventBus event for the app-update dialog being shown: MainTabActivity then dismisses its
 * storage-space dialog so the two never stack.
 */
public class UpdateDialogEvent {
}
