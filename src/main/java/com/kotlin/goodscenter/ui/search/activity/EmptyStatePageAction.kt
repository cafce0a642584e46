/*
 * Stateless callback that does nothing, passed wherever a MultiState state-switch callback is
 * required.
 */
package com.kotlin.goodscenter.ui.search.activity

import com.zy.multistatepage.MultiState

/**
 * 切换状态页时使用的默认空回调
 */
object EmptyStatePageAction : (MultiState) -> Unit {
    override fun invoke(it: MultiState) = Unit
}
