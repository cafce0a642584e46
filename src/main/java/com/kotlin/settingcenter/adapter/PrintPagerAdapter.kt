/*
 * Pages through a fixed list of views that are built in advance, adding each view to the pager
 * when its page is shown and removing it when the page is dropped.
 */
package com.kotlin.settingcenter.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Desc: 打印机管理 翻页Pager适配器
 */
class PrintPagerAdapter(views: List<View>) : PagerAdapter() {
    private val views: List<View>?

    init {
        this.views = views
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view itself is the page key, which isViewFromObject then matches by identity.
        container.addView(views!![position])
        return views!![position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(views!![position])
    }

    override fun getCount(): Int {
        // A null list counts as zero pages.
        return if (null == views) 0 else views!!.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
