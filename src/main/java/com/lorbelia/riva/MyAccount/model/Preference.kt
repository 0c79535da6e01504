/*
 * Holds only notif_offer, which defaults to 1, unlike CommPrefData's 0 defaults.
 */
package com.lorbelia.riva.MyAccount.model

data class Preference(
    val notif_offer: Int? = 1
)
