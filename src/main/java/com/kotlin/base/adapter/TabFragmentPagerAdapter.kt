/*
 * Pages come from fragments by index. A null list gives zero pages, so the pager never asks
 * getItem for a position.
 */
package com.kotlin.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * 页签 + Fragment 的 ViewPager 适配器：第 i 页是 fragments[i]，标题是 titles[i]
 */
class TabFragmentPagerAdapter(
    fm: FragmentManager,
    private val titles: List<String>?,
    private val fragments: List<Fragment>?
) : FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    override fun getItem(position: Int): Fragment = fragments!![position]

    override fun getCount(): Int = fragments?.size ?: 0

    /**
     * A title list shorter than the fragment list leaves the later pages with a null title.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles?.getOrNull(position)
}
