/*
 * Makes an ErrorState's retry action rerun the activity's initDataAfterViews, so retry reloads the
 * data.
 */
package com.kotlin.goodscenter.ui.create.activity

import com.kotlin.business.widget.ErrorState

/**
 * 鉴权失败的处理回调
 */
class AuthorizationErrorCallback(
    private val activity: GoodsCreateOrEditActivity
) : (ErrorState) -> Unit {
    override fun invoke(state: ErrorState) {
        state.setOnRetry { activity.initDataAfterViews() }
    }
}
