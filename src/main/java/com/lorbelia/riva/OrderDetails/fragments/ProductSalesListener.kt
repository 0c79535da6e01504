/*
 * Keeps per-product sales totals in the realtime database for one ordered item, picked by index m
 * from the fragment's orderModel. On the first snapshot it either creates the sku entry or adds
 * the item's quantity and price times quantity to the stored totals; the adding runs inside a
 * transaction. The caller owns and shares the Ref.BooleanRef, and once it is set this listener
 * never writes again.
 */
package com.lorbelia.riva.OrderDetails.fragments

import com.lorbelia.riva.OrderDetails.FirebaseSalesModel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

/**
 * Updates the sales totals of ordered item m under Product_Sales/storeName/sku. It does this once,
 * guarded by the shared flag.
 */
class ProductSalesListener(private val boolSale : Ref.BooleanRef,
                                private val fragment: OrderDetailsFragment,
                                private val m : Int,
                                private val database: FirebaseDatabase) : ValueEventListener {
    override fun onDataChange(p0: DataSnapshot) {

        try {
            // only the first snapshot is handled
            if(!boolSale.element) {
                // The flag is set before any write, so later snapshots are ignored even if this
                // one throws.
                boolSale.element=true
                // A missing sku child means no sales are recorded for this product in this store
                // yet, so the else branch below creates the entry.
                if (p0
                        .child(fragment.orderModel!!.ordered_items[m].sku)
                        .value != null
                ) {

                    // total_count is kept as the database's raw value and compared before any
                    // conversion.
                    var count = p0
                        .child(fragment.orderModel!!.ordered_items[m].sku)
                        .child("total_count")
                        .value

                    // In this branch the whole entry is replaced by a record of the name, the
                    // quantity and the unit final_price.
                    if (count == 0) {
                        //first order
                        val newEntry = FirebaseSalesModel(
                            fragment.orderModel!!.ordered_items[m].name,
                            fragment.orderModel!!.ordered_items[m].quantity.toInt(),
                            fragment.orderModel!!.ordered_items[m].final_price.toDouble()
                        )

                        val ref = database.getReference("Product_Sales")
                        ref.child(fragment.getMyApp()!!.storeName)
                            .child(fragment.orderModel!!.ordered_items[m].sku)
                            .setValue(newEntry)
                    } else {
                        //not a firsty order

                        var totalCount = count.toString().toInt()
                        // This order's quantity is added to the stored count. A stored 3 plus 2
                        // ordered gives 5.
                        totalCount += fragment.orderModel!!.ordered_items[m].quantity.toInt()

                        // total_sale is read as text and then parsed, so both whole and decimal
                        // stored numbers work. A missing value becomes the text "null" and throws.
                        var totalSale=p0
                            .child(fragment.orderModel!!.ordered_items[m].sku)
                            .child("total_sale")
                            .value
                            .toString().toDouble()

                        // The sale grows by price times quantity. A price of 10.0 with a quantity
                        // of 2 adds 20.0.
                        totalSale += fragment.orderModel!!.ordered_items[m].final_price.toDouble()*fragment.orderModel!!.ordered_items[m].quantity

                        // addCount and addSale hold only this order's share. The transaction adds
                        // them to whatever values are current when it runs, not to the snapshot
                        // read above.
                        val addCount = fragment.orderModel!!.ordered_items[m].quantity.toInt()
                        val addSale = fragment.orderModel!!.ordered_items[m].final_price.toDouble()*fragment.orderModel!!.ordered_items[m].quantity
                        val ref = database.getReference("Product_Sales")
                        // total_count and total_sale are updated together in one transaction on
                        // the stored values.
                        ref.child(fragment.getMyApp()!!.storeName)
                            .child(fragment.orderModel!!.ordered_items[m].sku)
                            .runTransaction(object : Transaction.Handler {
                                override fun doTransaction(currentData: MutableData): Transaction.Result {
                                    // These are the node's values at commit time, which may differ
                                    // from p0 if another order wrote in between. The database
                                    // reruns this handler when its first guess was stale.
                                    val c = currentData.child("total_count").value
                                    val s = currentData.child("total_sale").value
                                    // If either field is missing at that moment, the totals worked
                                    // out from the snapshot are written instead of adding.
                                    if (c == null || s == null) {
                                        currentData.child("total_count").value = totalCount
                                        currentData.child("total_sale").value = totalSale
                                    } else {
                                        // For example, a current total_count of 7 and total_sale
                                        // of 70.0, with addCount 2 and addSale 20.0, become 9 and
                                        // 90.0.
                                        currentData.child("total_count").value = c.toString().toInt() + addCount
                                        currentData.child("total_sale").value = s.toString().toDouble() + addSale
                                    }
                                    return Transaction.success(currentData)
                                }

                                // The outcome is not checked, so a failed or aborted transaction
                                // leaves no trace here.
                                override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                                }
                            })

                    }
                }
                else
                {
                    //first order
                    val newEntry = FirebaseSalesModel(
                        fragment.orderModel!!.ordered_items[m].name,
                        fragment.orderModel!!.ordered_items[m].quantity.toInt(),
                        fragment.orderModel!!.ordered_items[m].final_price.toDouble()
                                *fragment.orderModel!!.ordered_items[m].quantity
                    )

                    // With no entry for this sku yet, a new record holds the quantity and the
                    // price times quantity.
                    val ref = database.getReference("Product_Sales")
                    ref.child(fragment.getMyApp()!!.storeName)
                        .child(fragment.orderModel!!.ordered_items[m].sku)
                        .setValue(newEntry)
                }
            }
        }
        catch (e:Exception)
        {
            // Failures such as m out of range or a non-numeric total_sale are only logged.
            e.printStackTrace()
        }
    }

    /**
     * A cancelled read writes nothing and leaves boolSale unset.
     */
    override fun onCancelled(p0: DatabaseError) {

    }
}
