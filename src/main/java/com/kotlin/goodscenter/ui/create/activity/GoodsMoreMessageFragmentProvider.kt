/*
 * Holds a private factory lambda that creates a fresh GoodsMoreMessageFragment each time it is
 * invoked.
 */
package com.kotlin.goodscenter.ui.create.activity

import com.kotlin.goodscenter.ui.create.fragment.GoodsMoreMessageFragment

private val goodsMoreMessageFragmentProvider: () -> GoodsMoreMessageFragment = { GoodsMoreMessageFragment() }
