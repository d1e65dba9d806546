/*
 * Process-wide ViewModelStoreOwner whose lazily created store backs the getInstance methods of the
 * view models. clearMvViewModel resets MvDetailViewModel's static instance and drops this owner,
 * so the next getInstance call creates a new owner with a new, empty store.
 */
package app.mv;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

public class ViewModelOwner implements ViewModelStoreOwner {
    private static volatile ViewModelOwner instance;

    private ViewModelStore viewModelStore;

    public static ViewModelOwner getInstance() {
        if (instance == null) {
            synchronized (ViewModelOwner.class) {
                if (instance == null) {
                    instance = new ViewModelOwner();
                }
            }
        }
        return instance;
    }

    public void clearMvViewModel() {
        if (instance != null) {
            // getInstance is called before clearInstance, so this can create the view model first
            // if none existed yet.
            MvDetailViewModel viewModel = MvDetailViewModel.getInstance(instance);
            viewModel.clearInstance();
            // The old store is not cleared here; only the references to it are dropped.
            instance = null;
        }
    }

    @Override
    public ViewModelStore getViewModelStore() {
        // Created on first use and reused for every later call on this owner.
        if (viewModelStore == null) {
            viewModelStore = new ViewModelStore();
        }
        return viewModelStore;
    }
}
