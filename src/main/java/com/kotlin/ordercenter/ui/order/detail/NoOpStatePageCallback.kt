package com.kotlin.ordercenter.ui.order.detail

import com.zy.multistatepage.b_2

/**
 * Takes the page and does nothing with it.
 */
object NoOpStatePageCallback : (b_2) -> Unit {
    override fun invoke(page: b_2) {}
}
