/*
 * Bundles image work for one goods id in four string-keyed maps: LocalMedia lists, ImageBean
 * lists, name strings and Long id lists for deletion.
 */
package com.kotlin.goodscenter.data.protocol

import com.kotlin.base.data.protocol.goods.ImageBean
import com.luck.picture.lib.entity.LocalMedia

data class GoodsImageUploadTask (
    var goodsId: String? = null,

    val upContentInfo: HashMap<String, ArrayList<LocalMedia>> = hashMapOf(),
    val upImageInfo: HashMap<String, ArrayList<ImageBean>> = hashMapOf(),
    val upGoodsNameInfo: HashMap<String, String> = hashMapOf(),
    var deleteImgs: HashMap<String, ArrayList<Long>> = hashMapOf()
)
