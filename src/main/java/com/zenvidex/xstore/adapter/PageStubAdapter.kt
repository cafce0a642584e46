/*
 * Pages a ViewPager through a list of views that are already built: each page view is added to and
 * removed from the container as-is, and that view is also the page key that isViewFromObject
 * compares by equality.
 */
package com.zenvidex.xstore.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class PageStubAdapter(views: MutableList<View>) : PagerAdapter() {
    var pages: MutableList<View> = views

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // position must be within pages, and the view must not already have a parent.
        container.addView(pages[position])
        return pages[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return pages.size
    }

    // Makes the pager rebuild every page on notifyDataSetChanged
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {

        return view == `object`
    }

}
