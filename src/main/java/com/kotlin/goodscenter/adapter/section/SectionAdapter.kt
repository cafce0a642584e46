package com.kotlin.goodscenter.adapter.section

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity

/**
 * 标题部分的适配器
 */
abstract class SectionAdapter<B>(layoutResId: Int, sectionHeadResId: Int,
                                 data: List<SectionEntity<B>>)
    : BaseSectionQuickAdapter<SectionEntity<B>, BaseViewHolder>(layoutResId, sectionHeadResId, data)
