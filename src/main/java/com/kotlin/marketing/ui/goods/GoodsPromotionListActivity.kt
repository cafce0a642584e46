/*
 * Hosts a single GoodsPromotionListFragment: on pre-view init it puts a new fragment into the
 * mContaierList frame with a fade transition, and it injects itself through the marketing
 * component when one is given.
 */
package com.kotlin.marketing.ui.goods

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentTransaction
import com.kotlin.marketing.R
import com.kotlin.marketing.injection.component.MarketingComponent
import com.kotlin.marketing.ui.base.BasePromotionMvpActivity

class GoodsPromotionListActivity : BasePromotionMvpActivity() {
    private val containerList by lazy { findViewById<FrameLayout>(R.id.mContaierList) }

    private fun replaceFragment(targetFragment: GoodsPromotionListFragment) {
        // Commits with state loss allowed, so a replace issued after the activity state is saved
        // is still applied instead of throwing.
        supportFragmentManager.beginTransaction()
            .replace( R.id.mContaierList,targetFragment, "GoodsPromotiomListFragment")
            .setTransition(
                FragmentTransaction.TRANSIT_FRAGMENT_FADE
            ).commitAllowingStateLoss()
    }

    override fun getTitleBar(): View? =containerList
    override fun initPreViews(savedInstanceState: Bundle?) {
       replaceFragment(GoodsPromotionListFragment())
    }

    override fun bindComponent(mComponent: MarketingComponent?) {
        mComponent?.injectGoodsPromotionListActivity(this)
    }

    override fun getLayoutResId(): Int  = R.layout.activity_goods_promotion_list
}
