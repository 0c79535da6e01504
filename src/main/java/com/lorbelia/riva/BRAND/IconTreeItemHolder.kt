/*
 * Builds the view for each TreeNode whose value is an IconTreeItem (a parent id plus a
 * TreeCategoryModel); toggle ignores expand and collapse changes.
 */
package com.lorbelia.riva.BRAND

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.lorbelia.riva.Category.TreeCategoryModel
import com.lorbelia.riva.R
import com.unnamed.b.atv.model.TreeNode

class IconTreeItemHolder(mContext: Context) : TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem>(mContext) {
    override fun createNodeView(node: TreeNode, value: IconTreeItem): View {
        // With a null root, the layout's root view gets no layout params during inflation.
        val tv = LayoutInflater.from(context).inflate(R.layout.layout_icon_node, null, false)
        return tv
    }

    class IconTreeItem(var parent_id: String, var category: TreeCategoryModel)

    override fun toggle(active: Boolean) {

    }
}
