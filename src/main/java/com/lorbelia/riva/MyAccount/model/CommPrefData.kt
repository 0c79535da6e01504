/*
 * Holds twelve nullable integer preference values, one each for all, offer and order under emails,
 * notif, sms and whts, defaulting to 0.
 */
package com.lorbelia.riva.MyAccount.model

data class CommPrefData(
    val emails_all: Int? = 0,
    val emails_offer: Int? = 0,
    val emails_order: Int? = 0,
    val notif_all: Int? = 0,
    val notif_offer: Int? = 0,
    val notif_order: Int? = 0,
    val sms_all: Int? = 0,
    val sms_offer: Int? = 0,
    val sms_order: Int? = 0,
    val whts_all: Int? = 0,
    val whts_offer: Int? = 0,
    val whts_order: Int? = 0
)
