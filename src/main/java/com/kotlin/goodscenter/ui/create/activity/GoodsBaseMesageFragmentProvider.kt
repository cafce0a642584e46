/*
 * Holds a private factory lambda that builds a new GoodsBaseMesageFragment on every call.
 */
package com.kotlin.goodscenter.ui.create.activity

import com.kotlin.goodscenter.ui.create.fragment.GoodsBaseMesageFragment

private val goodsBaseMesageFragmentProvider: () -> GoodsBaseMesageFragment = { GoodsBaseMesageFragment() }
