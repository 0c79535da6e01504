/*
 * Tree item holding a directory name, font and id, reporting item_dir as its layout through
 * LayoutItemType.
 */
package tellh.com.recyclertreeview.bean

import android.graphics.Typeface

import com.lorbelia.riva.R

import tellh.com.recyclertreeview_lib.LayoutItemType

class Dir(var dirName: String, var normalFont: Typeface, var id: String) : LayoutItemType {

    override val layoutId: Int
        get() = R.layout.item_dir
}
