/*
 * Holds one top-level category whose sub-categories are exposed as the childList required by
 * Parent, and is Serializable as a whole.
 */
package com.lorbelia.riva.Category.Algolia.ExpandableRecyler.Model

class MainCatModel (
    val id: String,
    val name: String,
    val path: String,
    var level:String,
    val image: String,
    val has_subcat: Boolean,
    override val childList: ArrayList<SubCatModel>
) : Parent<SubCatModel>, java.io.Serializable {

    /**
     * Returns false for every instance, whatever its childList holds.
     */
    override fun isInitiallyExpanded(): Boolean {
        return false
    }

}
