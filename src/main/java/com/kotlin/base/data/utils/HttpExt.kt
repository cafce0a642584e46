/*
 * A status string counts as enabled only when it equals STATUS_TRUE; null never does.
 */
package com.kotlin.base.data.utils

fun String?.isEnable(): Boolean {
    return this == HttpBusinessConstant.STATUS_TRUE
}
