/*
 * A function object that returns true only for id -1, marking a search that found nothing; 0 and
 * every other id return false.
 */
package com.kotlin.goodscenter.ui.presenter

internal object SearchResultNotFound : (Long) -> Boolean {
    override fun invoke(id: Long): Boolean {
        return id == -1L
    }
}
