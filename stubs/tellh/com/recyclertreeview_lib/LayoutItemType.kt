// Stand-in for RecyclerTreeView's LayoutItemType (tellh), which the registry does not serve: a
// tree node names the row layout that shows it.
package tellh.com.recyclertreeview_lib

interface LayoutItemType {
    val layoutId: Int
}
