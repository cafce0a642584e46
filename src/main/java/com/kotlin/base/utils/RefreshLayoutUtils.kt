/*
 * Installs the shared refresh header and loading footer on a TwinklingRefreshLayout, each built
 * from the layout's own context.
 */
package com.kotlin.base.utils

import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

/**
 * 刷新
 */
fun TwinklingRefreshLayout.setupCommonViews() {
    setHeaderView(CommonRefreshView(context))
    setBottomView(CommonLoadingView(context))
}
