// Stand-in for androidx.viewbinding (not served by the registry): the interface that generated *Binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
