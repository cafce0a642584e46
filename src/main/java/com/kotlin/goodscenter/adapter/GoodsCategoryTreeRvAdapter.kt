/*
 * Wraps TreeRecyclerAdapter and adds a nullable category field for callers to set and read;
 * nothing in this class uses it.
 */
package com.kotlin.goodscenter.adapter

import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter
import com.baozi.treerecyclerview.adpater.TreeRecyclerType
import com.kotlin.goodscenter.data.protocol.GoodsCategory

class GoodsCategoryTreeRvAdapter(treeRecyclerType: TreeRecyclerType) :
    TreeRecyclerAdapter(treeRecyclerType) {

    var category : GoodsCategory? = null
}
