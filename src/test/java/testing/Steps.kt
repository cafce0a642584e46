package testing

import android.widget.TextView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.detail.fragment.GoodsDetailTabFragment

// Steps on the goods detail (GoodsDetailActivity) that the sales and the purchase cart tests both take.

/** Waits until the detail's goods tab (GoodsDetailTabFragment) shows the goods [name]. */
fun goodsOnGoodsTab(detail: GoodsDetailActivity, name: String) = Wait.until("the goods on the goods tab") {
    detail.supportFragmentManager.fragments.filterIsInstance<GoodsDetailTabFragment>().single().view?.findViewById<TextView>(R.id.tite)?.text == name
}
