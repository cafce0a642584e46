/*
 * Serializable category tree node whose select flag also reports true whenever the node has
 * selected children.
 */
package com.kotlin.goodscenter.data.protocol

import java.io.Serializable

data class GoodsCategory(
    var categoryId: Long?=null,
    var categoryName:String?=null,
    var childrenCount:Long?=null,
    var parentId:Long?=null,
    var children: ArrayList<GoodsCategory>?= null,//子级分类集合
    var selectChildren: HashMap<Long, GoodsCategory>?= null//已选的子级分类
):Serializable {
    var select:Boolean ?= null//是否勾子或者需要展示
        get() {
            if(field == true) {
                return field
            }
            // A true value sticks; otherwise select is recomputed and stored on each read, e.g.
            // two entries in selectChildren give true, while a null or empty map gives false.
            field = !selectChildren.isNullOrEmpty() && selectChildren!!.size > 0
            return field
        }
        set(value) {field = value}
}
