/*
 * Address deletion request whose customer, address and language fields all default to null.
 */
package com.lorbelia.riva.Profile.model

data class DeleteAddressModel(
        val customer_id:String? = null,
        val address_id:String? = null,
        val lang:String? = null
)
