package com.kotlin.goodscenter.ui.create.activity

import com.kotlin.base.ext.showContextToast

/******************************商品编辑********************************/

/**
 * 判断基础信息是否已经添加完成
 */
suspend fun GoodsCreateOrEditActivity.initTitleCheck() {
    // Both fragments must report modified goods; otherwise a toast shows and nothing is imported.
    if (!fragmentOfMore().isGoodsModified()) {
        showContextToast("数据不完整")
        return
    }
    if (fragmentOfBase().isGoodsModified()) {
        // Existing images in either fragment need confirmation, because importing replaces them.
        if (!fragmentOfBase().imageList.isNullOrEmpty() || !fragmentOfMore().imageList.isNullOrEmpty()) {
            showErrorDialog("当前商品已有图片，一键导入图片将替换掉现有的图片，确定继续？", initTitleConfirm())
        } else {
            importJdGoodsPictures()
        }
    } else {
        showContextToast("数据不完整")
    }
}
