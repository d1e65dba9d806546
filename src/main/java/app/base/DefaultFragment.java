package app.base;

import androidx.fragment.app.Fragment;

/**
 * Root of the app's fragments: the AndroidX fragment that the page base classes build on.
 */
public abstract class DefaultFragment extends Fragment {
}
