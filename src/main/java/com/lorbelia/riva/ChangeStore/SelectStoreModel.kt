/*
 * Response wrapper holding one Combination object under "combination".
 */
package com.lorbelia.riva.ChangeStore

data class SelectStoreModel(
    val combination: Combination
)
