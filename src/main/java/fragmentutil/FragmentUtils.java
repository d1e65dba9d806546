package fragmentutil;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment look-ups for the pages' base activities.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * The fragment of exactly this class that the manager holds (one added under the class name as
     * its tag, else the first of that class among the added ones); null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T findFragment(FragmentManager manager, Class<T> fragmentClass) {
        if (manager == null || fragmentClass == null) {
            return null;
        }
        Fragment tagged = manager.findFragmentByTag(fragmentClass.getName());
        if (tagged != null && tagged.getClass() == fragmentClass) {
            return (T) tagged;
        }
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && fragment.getClass() == fragmentClass) {
                return (T) fragment;
            }
        }
        return null;
    }
}
