/*
 * Registers a PageChangeListener, built from the shared template-type holder and the fragment, as
 * the page-selected handler of an Anko view-pager listener builder.
 */
package com.kotlin.settingcenter.ui.setting.print

import kotlin.jvm.internal.Ref
import org.jetbrains.anko.support.v4.__ViewPager_OnPageChangeListener

class InitViewpagerListener (
        private val templateType: Ref.IntRef,
        private val fragment: TemplateContentConfigFragment
): (__ViewPager_OnPageChangeListener) -> Unit {
        override fun invoke(listener: __ViewPager_OnPageChangeListener) {
            listener.onPageSelected(PageChangeListener(templateType,fragment))
 }

}
