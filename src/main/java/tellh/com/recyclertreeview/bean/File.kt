/*
 * Tree item holding a file name, font and id, reporting item_file as its layout through
 * LayoutItemType.
 */
package tellh.com.recyclertreeview.bean

import android.graphics.Typeface

import com.lorbelia.riva.R

import tellh.com.recyclertreeview_lib.LayoutItemType

class File(var fileName: String, var normalFont: Typeface, var id: String)
    : LayoutItemType {
    override val layoutId: Int
        get() = R.layout.item_file
}
