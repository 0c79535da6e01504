/*
 * Counts the orders a user has placed under Users/<strUserId> in the realtime database. The first
 * snapshot decides the write: with no total_orders child it writes a fresh FirebaseUserModel with
 * a count of 1, otherwise it raises the stored count by one. The caller owns the Ref.BooleanRef,
 * and once it is set any later snapshot is ignored.
 */
package com.lorbelia.riva.OrderDetails.fragments

import com.lorbelia.riva.OrderDetails.FirebaseUserModel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

/**
 * Writes the user's total_orders once; the shared flag makes every later snapshot for this
 * listener do nothing.
 */
class TotalOrdersListener(private val boolDataChanged : Ref.BooleanRef,
                                private val fragment: OrderDetailsFragment,
                                private val database: FirebaseDatabase) : ValueEventListener {
    override fun onDataChange(p0: DataSnapshot) {
        try
        {

            // only the first snapshot is handled
            if(!boolDataChanged.element) {
                // The flag is set before any write, so later snapshots are ignored even if this
                // one throws.
                boolDataChanged.element=true
                // total_orders is read as a direct child, so the snapshot is expected to be the
                // user's own node.
                if (p0
                        .child("total_orders")
                        .value != null
                ) {

                    val count = p0
                        .child("total_orders")
                        .value

                    // A stored zero is handled like a first order.
                    if (count == 0) {
                        //first order
                        val newEntry = FirebaseUserModel(
                            fragment.strUserId, fragment.getMyApp()!!.storeName, 1
                        )

                        val ref = database.getReference("Users")
                        // setValue replaces the whole user node, including storeName, with a count
                        // of 1.
                        ref.child(fragment.strUserId).setValue(newEntry)
                    } else {
                        //not a firsty order

                        val intCount = count.toString().toInt() + 1
                        val ref = database.getReference("Users")
                        // Only total_orders is replaced, so other fields of the user node stay. A
                        // stored 4 becomes 5.
                        ref.child(fragment.strUserId).child("total_orders")
                            .setValue(intCount)

                    }
                }
                else
                {
                    //first order
                    val newEntry = FirebaseUserModel(
                        fragment.strUserId, fragment.getMyApp()!!.storeName, 1
                    )

                    // With no total_orders yet, the whole user node is written with a count of 1.
                    val ref = database.getReference("Users")
                    ref.child(fragment.strUserId).setValue(newEntry)
                }
            }
        }
        catch (e:Exception)
        {
            // Failures such as a null myApp or a non-numeric count are only logged, and the flag
            // stays set.
            e.printStackTrace()
        }
    }

    /**
     * A cancelled read writes nothing and leaves the flag unset.
     */
    override fun onCancelled(p0: DatabaseError) {

    }
}
