/*
 * Only getApplicationContext is changed: it wraps the base's application context in a
 * WindowServiceContext. That context's getSystemService returns the real window manager inside a
 * SafeWindowManager for WINDOW_SERVICE and passes every other name through. SafeWindowManager
 * forwards each call to the real manager, apart from the exception handling in addView.
 */
package app.context;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Wraps a context so that its application context hands out a {@link WindowManager} which
 * ignores {@link WindowManager.BadTokenException} when a view is added.
 */
final class ApplicationContextWrapper extends ContextWrapper {
    ApplicationContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Context getApplicationContext() {
        // A new wrapper is built on each call, so two calls never return the same object.
        return new WindowServiceContext(getBaseContext().getApplicationContext());
    }

    private static final class WindowServiceContext extends ContextWrapper {
        @Override
        public Object getSystemService(String name) {
            if (Context.WINDOW_SERVICE.equals(name)) {
                // Each lookup wraps a fresh SafeWindowManager around the base's window manager;
                // the cast relies on that service being a WindowManager.
                return new SafeWindowManager((WindowManager) getBaseContext().getSystemService(name));
            } else {
                return super.getSystemService(name);
            }
        }

        private WindowServiceContext(Context base) {
            super(base);
        }
    }

    private static final class SafeWindowManager implements WindowManager {
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // When the add fails this way, the view stays unattached and the caller is not told.
            try {
                delegate.addView(view, params);
            } catch (BadTokenException e) {
                // a bad window token is ignored
            }
        }

        @Override
        public Display getDefaultDisplay() {
            return delegate.getDefaultDisplay();
        }

        @Override
        public void removeView(View view) {
            delegate.removeView(view);
        }

        @Override
        public void removeViewImmediate(View view) {
            delegate.removeViewImmediate(view);
        }

        @Override
        public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
            delegate.updateViewLayout(view, params);
        }

        private SafeWindowManager(WindowManager delegate) {
            this.delegate = delegate;
        }

        private final WindowManager delegate;
    }
}
