// Bridge for the rating dialog library's old support-library call, handed on to AndroidX.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

/**
 * Only setTint exists here, unlike the support library's class.
 */
public class DrawableCompat {
    public static void setTint(Drawable drawable, int tint) {
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, tint);
    }
}
