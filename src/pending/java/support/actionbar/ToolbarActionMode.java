/*
 * Implements an action mode on top of an ActionBarContextView: title, subtitle, title-optional
 * state and custom view are written to and read back from that view. The menu is a MenuBuilder
 * built on the view's context with this class as its callback, so item selection and menu mode
 * changes flow to the ActionModeCallback. finish notifies the callback once and ignores later
 * calls.
 */
package support.actionbar;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ToolbarActionMode extends ActionMode implements MenuBuilder.Callback {

    private Context context;
    private ActionBarContextView contextView;
    private ActionModeCallback callback;
    private MenuBuilder menu;
    private boolean finished;
    /**
     * Held weakly, so getCustomView returns null once the view is collected or after a null was
     * set.
     */
    private WeakReference<View> customViewRef;
    private boolean titleOptional;

    public ToolbarActionMode(Context context, ActionBarContextView contextView, ActionModeCallback callback,
        boolean isFloating) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        this.menu = new MenuBuilder(contextView.getContext()).W(1);
        this.menu.setCallback(this);
        this.titleOptional = isFloating;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.contextView.setTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        this.setTitle(this.context.getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public void setSubtitle(int resId) {
        this.setSubtitle(this.context.getString(resId));
    }

    @Override
    public void setCustomView(View customView) {
        this.contextView.setCustomView(customView);
        this.customViewRef = customView != null ? new WeakReference<View>(customView) : null;
    }

    @Override
    public void invalidate() {
        // Re-runs the callback's prepare step on the same menu; its return value is ignored.
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override
    public void finish() {
        // Guards against a second onDestroyActionMode; the flag is never reset, so a finished mode
        // stays finished.
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.callback.onDestroyActionMode(this);
    }

    @Override
    public Menu getMenu() {
        return this.menu;
    }

    @Override
    public CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public View getCustomView() {
        return this.customViewRef != null ? this.customViewRef.get() : null;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is created per call, bound to the context view's context.
        return new CompatMenuInflater(this.contextView.getContext());
    }

    @Override
    public boolean isTitleOptional() {
        return this.contextView.isTitleOptional();
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        // Keeps the base hint and the view in step; isTitleOptional reads the view, not the hint.
        super.setTitleOptionalHint(titleOptional);
        this.contextView.setTitleOptional(titleOptional);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // A menu mode change prepares the menu again before showing the overflow.
        this.invalidate();
        this.contextView.showOverflowMenu();
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Returns the callback's result for the selected item.
        return this.callback.onActionItemClicked(this, item);
    }
}
