/*
 * Writes one order record to the realtime database when the listener's first snapshot arrives. The
 * user id, grand total, order id and store name come from the OrderDetailsFragment passed in. The
 * caller owns the Ref.BooleanRef and shares it, so the record is written at most once per flag.
 */
package com.lorbelia.riva.OrderDetails.fragments

import com.lorbelia.riva.OrderDetails.FirebaseOrderModel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

/**
 * Records this order once under Orders/storeName/strToday/order_id with the user id and grand
 * total.
 */
class OrderRecordListener(private val boolQueryorders : Ref.BooleanRef,
                                private val fragment: OrderDetailsFragment,
                                private val database: FirebaseDatabase,
                                private val strToday: String) : ValueEventListener {
    override fun onDataChange(p0: DataSnapshot) {
        try
        {

            // only the first snapshot is handled
            if(!boolQueryorders.element) {
                // The flag is set before writing, so any later snapshot is ignored even if this
                // one fails.
                boolQueryorders.element=true
                val newEntry = FirebaseOrderModel(
                    fragment.strUserId, fragment.orderModel!!.total.grandtotal.toDouble()
                )
                val ref = database.getReference("Orders")
                // The path is store name, then strToday, then order id. Writing again to the same
                // order id replaces the record.
                ref.child(fragment.getMyApp()!!.storeName).child(strToday)
                    .child(fragment.orderModel!!.order_id).setValue(newEntry)
            }
        }
        catch (e:Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * A cancelled read writes nothing and leaves the flag unset.
     */
    override fun onCancelled(p0: DatabaseError) {

    }
}
