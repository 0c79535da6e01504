// Stand-in for Anko's RelativeLayout.LayoutParams helpers (org.jetbrains.anko), which the
// registry does not serve.
package org.jetbrains.anko

import android.view.View
import android.widget.RelativeLayout

/**
 * An unset view id is passed on here, where Anko throws.
 */
fun RelativeLayout.LayoutParams.startOf(view: View) = addRule(RelativeLayout.START_OF, view.id)

fun RelativeLayout.LayoutParams.endOf(view: View) = addRule(RelativeLayout.END_OF, view.id)
