/*
 * Response wrapper holding one Combinations object under "combination".
 */
package com.lorbelia.riva.ChangeStore

data class SelectStoreData(
    val combination: Combinations
)
