package com.kotlin.goodscenter.ui.create.activity

fun GoodsCreateOrEditActivity.innerStartWork() {
    callRequestAuthorization()
    // Set only after the authorization request has been issued.
    workStarted = true
}
