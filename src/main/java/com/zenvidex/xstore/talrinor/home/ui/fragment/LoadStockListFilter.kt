/*
 * Predicate over Long that is true only for -1; every other value gives false.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

object LoadStockListFilter: (Long) -> Boolean {
    override fun invoke(value: Long): Boolean = value == -1L
}
