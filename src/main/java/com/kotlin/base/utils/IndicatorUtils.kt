/*
 * Connects a MagicIndicator tab strip to a ViewPager in both directions. A CommonNavigator builds
 * one title view per entry in tabs plus an orange underline indicator. Tapping a title sets the
 * pager's current item, and a page-change listener forwards every scroll and selection event to
 * the indicator so it follows swipes. Each call adds another listener to the pager.
 */
package com.kotlin.base.utils

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.kotlin.base.R
import com.kotlin.base.adapter.CustomPagerTitleView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

fun setupIndicator(indicator: MagicIndicator, tabs: List<String>, viewpager: ViewPager) {
        val commonNavigator = CommonNavigator(indicator.context)
        // Adjust mode makes the titles share the indicator's full width rather than scroll.
        commonNavigator.setAdjustMode(true)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
                override fun getIndicator(context: Context?): IPagerIndicator {
                        var linePagerIndicator = LinePagerIndicator(context)
                        // With MODE_EXACTLY the underline uses the fixed lineWidth set below,
                        // 28dp, rather than the title's width; each dp value is converted to
                        // pixels for this context.
                        linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                        linePagerIndicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                        linePagerIndicator.lineWidth = UIUtil.dip2px(context, 28.0).toFloat()
                        linePagerIndicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                        linePagerIndicator.setColors(context!!.resources.getColor(R.color.theme_color_main_orange_770F))
                        return linePagerIndicator
                }

                override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                        var customPagerTitleView = CustomPagerTitleView(context)
                        customPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                        customPagerTitleView.setNormalColor(Color.parseColor("#999999"))
                        customPagerTitleView.setSelectedColor(Color.parseColor("#191919"))
                        // index runs from 0 to getCount() - 1, so tabs[index] stays in range as
                        // long as tabs does not change after setup.
                        customPagerTitleView.text = tabs[index]
                        // Selected and normal sizes are the same, so selection changes only the
                        // colour, from grey to near-black.
                        customPagerTitleView.setSelectedSize(DisplayUtils.getDimensionResPixels(R.dimen.dp_16))
                        customPagerTitleView.setNormalSize(DisplayUtils.getDimensionResPixels(R.dimen.dp_16))
                        customPagerTitleView.setOnClickListener {
                                switchToPage(viewpager,index,it)
                        }
                        return customPagerTitleView
                }

                private fun switchToPage(viewpager: ViewPager, i: Int, view: View) {
                        // Setting currentItem makes the pager fire onPageSelected, which the
                        // listener below passes on to the indicator.
                        viewpager.currentItem = i
                }

                override fun getCount(): Int {
                        return tabs.size
                }
        }

        indicator.navigator = commonNavigator
        // Without this listener the indicator would not move when the user swipes pages.
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                        indicator.onPageScrollStateChanged(state);
                }

                override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                ) {
                        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                override fun onPageSelected(position: Int) {
                        indicator.onPageSelected(position)
                }
        })
}
