package com.kotlin.goodscenter.ui.create.category.select

import com.kotlin.goodscenter.data.protocol.GoodsCateGorySelectEvent
import com.kotlin.goodscenter.data.protocol.GoodsCateGoryTagEvent

/**
 * A category chosen or dropped on some level: the shared selection and the tags follow it.
 */
internal object CategoryTagEventHandler {
    fun handle(event: GoodsCateGoryTagEvent, activity: BaseCategorySelectActivity) {
        val id = event.goodsCategory.categoryId ?: return
        if (event.isDelete) {
            BaseCategorySelectActivity.selectedCategoryMap.remove(id)
        } else {
            BaseCategorySelectActivity.selectedCategoryMap[id] = event.goodsCategory
        }
        activity.refreshTags()
    }
}

/**
 * A category dropped (its tag deleted) or picked elsewhere (search): the rows of this level follow it.
 */
internal object CategorySelectEventHandler {
    fun handle(event: GoodsCateGorySelectEvent, activity: BaseCategorySelectActivity) {
        val id = event.goodsCategory.categoryId ?: return
        activity.categoryList.filter { it.categoryId == id }.forEach { it.select = !event.isDelete }
        if (event.isDelete) {
            BaseCategorySelectActivity.selectedCategoryMap.remove(id)
            activity.parentCategory?.selectChildren?.remove(id)
        }
        activity.categoryAdapter.notifyDataSetChanged()
        activity.refreshTags()
    }
}
