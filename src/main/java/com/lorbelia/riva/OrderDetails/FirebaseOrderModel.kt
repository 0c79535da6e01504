/*
 * Serializable holder pairing a user id with an order value; the empty constructor leaves user_id
 * null and order_value at 0.0.
 */
package com.lorbelia.riva.OrderDetails

import java.io.Serializable

class FirebaseOrderModel : Serializable
{
    var user_id: String? = null
    var order_value = 0.0

    constructor()
    {
    }

    constructor(user_id: String,order_value:Double)
    {
        this.user_id = user_id
        this.order_value = order_value
    }
}
