/*
 * A state page callback that ignores the page it receives.
 */
package com.kotlin.ordercenter.ui.order.detail

import com.zy.multistatepage.MultiState

object NoOpStatePageCallback : (MultiState) -> Unit {
    override fun invoke(page: MultiState) {}
}
