/*
 * Pairs a customer id and lang with one Preference, all null unless set.
 */
package com.lorbelia.riva.MyAccount.model

data class SaveCommPref(
    val customer_id: String? = null,
    val lang: String? = null,
    val pref: Preference? = null
)
