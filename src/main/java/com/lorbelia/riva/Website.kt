/*
 * Plain data holder for one website entry, with separate _en and _ar store and currency codes, all
 * kept as strings.
 */
package com.lorbelia.riva

data class Website(
    val website_id: String,
    val code: String,
    val name: String,
    val flag: String,
    val name_ar: String,
    val is_default: String,
    val store_code_en: String,
    val currency_code_en: String,
    val store_code_ar: String,
    val currency_code_ar: String
)
