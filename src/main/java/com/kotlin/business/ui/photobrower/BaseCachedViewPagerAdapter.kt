/*
 * Recycles ViewPager pages. destroyItem detaches a page and pushes it onto a list, and
 * instantiateItem takes the most recently removed page before falling back to create. Every page
 * is therefore rebound in loadImage, whatever position it last showed.
 */
package com.kotlin.business.ui.photobrower

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * ViewPager 适配器：页面移出后留作缓存，下次 instantiateItem 先复用缓存，再由 loadImage 绑定该位置的图片
 */
abstract class BaseCachedViewPagerAdapter<V : View> : PagerAdapter() {

    private val cachedViews = ArrayList<V>()

    abstract fun create(container: ViewGroup, position: Int): V?

    abstract fun loadImage(view: V?, position: Int)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Reuse ignores position, and create is called only when no removed page is waiting.
        val view = if (cachedViews.isNotEmpty()) cachedViews.removeAt(cachedViews.size - 1) else create(container, position)
        loadImage(view, position)
        container.addView(view)
        return view!!
    }

    @Suppress("UNCHECKED_CAST")
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        cachedViews.add(`object` as V)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
}
