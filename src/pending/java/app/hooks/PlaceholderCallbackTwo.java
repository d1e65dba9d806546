/*
 * Implements PlaceholderCallback and adds no members, so only the interface's own defaults apply.
 */
package app.hooks;

import callback.PlaceholderCallback;

public class PlaceholderCallbackTwo implements PlaceholderCallback {
}
