/*
 * Holds an id and a name, each null unless supplied.
 */
package com.lorbelia.riva.HOME.Model

data class EditorialModel(
   val id:String? =null,
    val name:String?=null)
