/*
 * Holds what TotalOrdersListener writes to a user's node: the user id, the store name and the
 * order count, which starts at 0.
 */
package com.lorbelia.riva.OrderDetails

import java.io.Serializable

/** A customer's order count as kept in the realtime database under Users/<user_id>. */
class FirebaseUserModel : Serializable
{
    var user_id: String? = null
    var storeName: String? = null
    var total_orders = 0

    constructor()
    {
    }

    constructor(user_id: String, storeName: String, total_orders: Int)
    {
        this.user_id = user_id
        this.storeName = storeName
        this.total_orders = total_orders
    }
}
