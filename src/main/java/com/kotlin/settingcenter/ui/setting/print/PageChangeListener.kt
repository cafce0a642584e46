/*
 * Called with a page index; on page 1 it reloads the fragment's notSupportAdapter from
 * getSelectedPriceTypeValue, unless templateType currently holds 8.
 */
package com.kotlin.settingcenter.ui.setting.print

import kotlin.jvm.internal.Ref

/**
 * 表体配置页切到第二页（表格页，非宽度页 8）时刷新不支持设宽的字段列表
 */
class PageChangeListener(
        private val templateType: Ref.IntRef,
        private val fragment: TemplateContentConfigFragment
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        if (position == 1 && templateType.element != 8) {
            fragment.notSupportAdapter.setNewData(fragment.getSelectedPriceTypeValue())
        }
    }
}
