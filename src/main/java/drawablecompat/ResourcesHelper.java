/*
 * Wraps two AndroidX resource lookups in static methods. Color state lists come from
 * ContextCompat, and drawables come from the shared instance returned by
 * ResourceManagerInternal.get(). The class holds no state and cannot be instantiated.
 */
package drawablecompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * Helper implementation for creating resources with AndroidX libraries.
 */
@SuppressLint("RestrictedAPI")
public final class ResourcesHelper {
    private ResourcesHelper() {
    }

    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int id) {
        return ContextCompat.getColorStateList(context, id);
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int id) {
        // The result may be null, as the @Nullable annotation declares, so callers must check it
        // before use.
        return ResourceManagerInternal.get().getDrawable(context, id);
    }
}
