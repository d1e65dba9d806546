/*
 * Base for a contextual action mode: subclasses supply title, subtitle, custom view and menu,
 * while this class keeps a caller tag and a title-optional hint. ActionModeCallback defines the
 * create, prepare, item-click and destroy hooks a mode reports to.
 */
package support.actionbar;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class ActionMode {

    /**
     * Opaque value for the caller; this class only stores and returns it.
     */
    private Object tag;
    /**
     * Only stored here; isTitleOptional is separate and abstract, so subclasses decide whether the
     * hint takes effect.
     */
    private boolean titleOptionalHint;

    public abstract void setTitle(CharSequence title);

    public abstract void setTitle(int resId);

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setSubtitle(int resId);

    public abstract void setCustomView(View view);

    public abstract void invalidate();

    public abstract void finish();

    public abstract Menu getMenu();

    public abstract CharSequence getTitle();

    public abstract CharSequence getSubtitle();

    public abstract View getCustomView();

    public abstract MenuInflater getMenuInflater();

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return this.tag;
    }

    public void setTitleOptionalHint(boolean titleOptional) {
        this.titleOptionalHint = titleOptional;
    }

    public boolean getTitleOptionalHint() {
        return this.titleOptionalHint;
    }

    public abstract boolean isTitleOptional();

    public interface ActionModeCallback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
