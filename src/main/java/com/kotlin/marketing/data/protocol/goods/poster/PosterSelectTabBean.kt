/*
 * Holds one selectable poster tab: its resource id and whether it is selected.
 */
package com.kotlin.marketing.data.protocol.goods.poster

data class PosterSelectTabBean(
    //资源id
    var  resourceId: Int,
    //选中
    var  selected:Boolean=false
)
