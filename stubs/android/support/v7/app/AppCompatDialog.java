// Bridge for the rating dialog library (com.codemybrainsout:ratingdialog), which was built against
// the old support library that the registry no longer serves beside AndroidX: its dialog base
// class, handed on to AndroidX's AppCompatDialog.
package android.support.v7.app;

import android.content.Context;

public class AppCompatDialog extends androidx.appcompat.app.AppCompatDialog {
    /**
     * Only the one-argument constructor is declared, so a subclass cannot pass a theme id as it
     * can with the support library's class.
     */
    public AppCompatDialog(Context context) {
        super(context);
    }
}
