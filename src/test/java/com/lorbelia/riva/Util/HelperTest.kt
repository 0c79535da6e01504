/*
 * Drives Helper directly against its SQLite tables, shoppingcart and wishlist. Bag rows are told
 * apart by entity id together with celebrity id, so one product can hold separate quantities.
 */
package com.lorbelia.riva.Util

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The guest bag and wishlist kept in SQLite by Helper and DatabaseHelper. */
@RunWith(RobolectricTestRunner::class)
class HelperTest {
    /**
     * JUnit makes a new instance per test, so each test starts with both tables emptied.
     */
    private val helper = Helper(RuntimeEnvironment.getApplication()).apply { deleteAll("shoppingcart"); deleteAll("wishlist") }

    /**
     * Inserts product entityId with fixed other fields; only quantity and celebId vary between
     * tests.
     */
    private fun addToBag(entityId: String, quantity: Int, celebId: Int = 0) =
        helper.insertProductsToCart("1", entityId, "Dress", "", "100", "80", "1", "img", quantity,
            "0", "cat", "7", 5, "1", "0", celebId)

    @Test
    fun bagQuantityIsKeptPerProductAndCelebrity() {
        addToBag("11", 2)
        addToBag("11", 1, celebId = 3)
        // Sets quantity 4 on the celebId 0 row only; the celebId 3 row keeps its 1.
        helper.updateProductQuantityInCart("11", 4, 0)
        assertEquals(4, helper.getQtyFromCart("11", 0))
        assertEquals(1, helper.getQtyFromCart("11", 3))
        // getCountFromCart counts the product's rows across celebrities, 2 here.
        assertEquals(2, helper.getCountFromCart("11"))
        // Removing celebrity "3"'s row leaves the 0 row, one row in the table.
        helper.removeProductsFromCart("11", "3")
        assertEquals(1, helper.getCount("shoppingcart"))
    }

    @Test
    fun changingSizeMergesIntoTheRowOfTheNewSize() {
        addToBag("21", 1)
        addToBag("22", 2)
        // Moves product 22's row into 21's. The quantities add, 1 + 2 = 3, and no row for 21 is
        // left.
        helper.updateSize("22", "21", "0", "7")
        assertEquals(0, helper.getCountFromCart("21"))
        assertEquals(3, helper.getQtyFromCart("22", 0))
    }

    @Test
    fun oneHelpersCloseLeavesTheBagOpenForAnother() {
        addToBag("41", 1)
        // The bag's load reads its rows while a wishlist page or the badge closes its own Helper.
        val rows = Helper(RuntimeEnvironment.getApplication()).cartProducts
        helper.getCount("wishlist")
        assertEquals(1, rows.count)
        // A third Helper still finds the row for 41 with celebId 0.
        assertEquals(1, Helper(RuntimeEnvironment.getApplication()).getCountFromCartWithNullCeleb("41", 0))
    }

    @Test
    fun wishlistAddsAndRemovesByProduct() {
        helper.insertProductsToWishlist("5", "31", "Bag", "", "50", "50", "1", "img", "SKU31")
        assertEquals(1, helper.getCountFromWishlist("31"))
        // The item id "5", given first at insert, is what getItemIdFromWishList returns for
        // product 31.
        assertEquals("5", helper.getItemIdFromWishList("31"))
        helper.removeProductsFromWishlist("31")
        assertEquals(0, helper.getCountFromWishlist("31"))
    }
}
