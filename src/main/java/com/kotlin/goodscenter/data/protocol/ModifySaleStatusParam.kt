/*
 * Carries one nullable sale status flag, which stays null unless set.
 */
package com.kotlin.goodscenter.data.protocol

data class ModifySaleStatusParam(
        var status: Boolean? = null
)
