/*
 * Serializable holder for a name with a total count and a total sale amount; the empty constructor
 * leaves name null and both totals at zero.
 */
package com.lorbelia.riva.OrderDetails

import java.io.Serializable

class FirebaseSalesModel : Serializable
{
    var name: String? = null
    var total_count = 0
    var total_sale = 0.0

    constructor()
    {
    }

    constructor(name: String,total_count:Int,total_sale:Double)
    {
        this.name = name
        this.total_count = total_count
        this.total_sale = total_sale
    }
}
