/*
 * Carries two optional access tokens, each null when absent.
 */
package com.lorbelia.riva.HOME.Model

data class GetTokenData(
    val access_token_mangento: String?=null,
    val access_token_mob: String?=null,
)
