package com.kotlin.goodscenter.ui.create.activity

import com.zy.multistatepage.b_2

/**
 * Does nothing with the given b_2 state.
 */
private val loadAsyncDataShowDefault: (it: b_2) -> Unit = {}
