/*
 * Contract for refreshable views; every method defaults to a no-op, so implementers override only
 * what they need.
 */
package app.ui.refresh;

import android.view.View;

public interface RefreshView  {

    default void setDefaultView(View view) { };
    
    default void setDefaultView(boolean open) { };

    default void completeRefresh(){ };

    default void completeLoadMore(){ };

    default void setEmptyViewType(int emptyViewType) { };
}
