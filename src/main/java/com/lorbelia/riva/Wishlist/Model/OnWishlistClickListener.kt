/*
 * Callback contract with two methods that take an Item, and the quantity callback also receives
 * its position.
 */
package com.lorbelia.riva.Wishlist.Model

import com.lorbelia.riva.Wishlist.Item

interface OnWishlistClickListener {
    fun OnWishlistClicked(item: Item)
    fun OnQuantityClicked(item: Item, position: Int)
}
