/*
 * Callback contract that receives an action type string together with the shipping address it
 * applies to.
 */
package com.lorbelia.riva.Profile.interfaces

import com.lorbelia.riva.Address.AddressData

interface OnEditOrDeleteClickListener {
    fun onEditOrDeleteClickListener(
        type: String,
        shippingAddress: AddressData.Data.ShippingAddressList.ShippingAddres
    )
}
