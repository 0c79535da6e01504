// Bridge for the rating dialog library's old support-library call, handed on to AndroidX.
package android.support.v4.content;

import android.content.Context;

/**
 * Only getColor exists here, unlike the support library's class.
 */
public class ContextCompat {
    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
