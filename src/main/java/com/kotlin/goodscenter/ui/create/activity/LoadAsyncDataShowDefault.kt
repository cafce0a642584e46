package com.kotlin.goodscenter.ui.create.activity

import com.zy.multistatepage.MultiState

/**
 * Does nothing with the given MultiState state.
 */
private val loadAsyncDataShowDefault: (it: MultiState) -> Unit = {}
