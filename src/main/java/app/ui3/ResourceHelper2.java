/*
 * Static helpers that load a ColorStateList through ContextCompat and a Drawable through
 * AppCompat's ResourceManagerInternal singleton; the class annotation silences lint's
 * restricted-API warning for that second call.
 */
package app.ui3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

@SuppressLint("RestrictedAPI")
public final class ResourceHelper2 {
    public static ColorStateList getColorStateList(Context context, int res) {
        return ContextCompat.getColorStateList(context, res);
    }

    /**
     * Uses the shared ResourceManagerInternal instance.
     */
    public static Drawable getDrawable(Context context, int res) {
        return ResourceManagerInternal.get().getDrawable(context, res);
    }
}
