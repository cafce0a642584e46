package testing

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.detail.fragment.GoodsAdjustFragment
import com.kotlin.goodscenter.ui.detail.fragment.GoodsDetailTabFragment
import com.kotlin.goodscenter.ui.search.activity.GoodsCategoryActivity
import com.kotlin.goodscenter.ui.search.fragment.GoodsCategoryListFragment
import com.kotlin.ordercenter.ui.cart.addcart.AddCartNewFragment
import com.kotlin.settingcenter.ui.setting.system.CangkuSettingActivity
import com.kotlin.settingcenter.ui.setting.system.CreatOrEditStockActivity
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

// Steps that more than one screen test takes, written once.

/** Waits until the detail's goods tab (GoodsDetailTabFragment) shows the goods [name]. */
fun goodsOnGoodsTab(detail: GoodsDetailActivity, name: String) = Wait.until("the goods on the goods tab") {
    detail.supportFragmentManager.fragments.filterIsInstance<GoodsDetailTabFragment>().single().view?.findViewById<TextView>(R.id.tite)?.text == name
}

/** The detail's stock-and-cost part (the 商品 tab's) once its sku rows are in. */
fun stockPart(detail: GoodsDetailActivity): GoodsAdjustFragment {
    var part: GoodsAdjustFragment? = null
    Wait.until("the sku rows") {
        part = detail.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<GoodsAdjustFragment>().firstOrNull()
        part?.skuAdapter?.data?.isNotEmpty() == true
    }
    return part!!
}

/** A warehouse named [name] made through the + of 仓库设置 ([warehouses]): the page it opens takes the name and saves it. */
fun StandInRule.addWarehouse(warehouses: CangkuSettingActivity, name: String) {
    tap(warehouses.findViewById<HeaderBar>(R.id.tabBar).getRightImageView())
    var intent: Intent? = null
    Wait.until("the new warehouse's page") { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
    assertEquals(CreatOrEditStockActivity::class.java.name, intent!!.component!!.className)
    val add = open(CreatOrEditStockActivity::class.java, intent)
    add.findViewById<EditText>(R.id.edt_name).also { onScreen(it) }.setText(name)
    tap(add.findViewById<View>(R.id.tv_save))
    Wait.until("the saved warehouse") { add.isFinishing }
}

/** Hands what [child] finished with back to [caller], as the system does. */
fun returnTo(caller: Activity, intent: Intent, child: Activity) {
    Wait.until("${child.javaClass.simpleName} to finish") { child.isFinishing }
    shadowOf(caller).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
}

/** The first picture (.jpg) saved to the phone's Pictures, once one is there (a 保存图片 writes it). */
fun savedPicture(): File {
    val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
    var saved: File? = null
    Wait.until("the saved card") { saved = pictures.listFiles { f -> f.name.endsWith(".jpg") }.orEmpty().firstOrNull(); saved != null }
    return saved!!
}

/** Runs [click] until [from] starts a screen: its intent. */
fun next(from: Activity, what: String, click: () -> Unit): Intent {
    var intent: Intent? = null
    Wait.until(what) { click(); intent = shadowOf(from).nextStartedActivity; intent != null }
    return intent!!
}

/**
 * Taps the detail's 开单 tab; its page slides in over the frames a phone draws (the pager moves its pages as it draws
 * them), until it shows where the tabs are.
 */
fun openOrderTab(detail: GoodsDetailActivity) =
    slideIn(detail, detail.findViewById<TabLayout>(R.id.goodsDetailTabLayout).getTabAt(0)!!.view, detail.supportFragmentManager.fragments.filterIsInstance<AddCartNewFragment>().single())

/**
 * The detail's add-cart tab shows [name] (what it shows before anything is typed is checked by [shown]); [number] at
 * [price] go into the cart by its save button, which closes the detail.
 */
fun addOnTab(detail: GoodsDetailActivity, name: String, number: String, price: String, shown: (AddCartNewFragment) -> Unit = {}) {
    val add = detail.supportFragmentManager.fragments.filterIsInstance<AddCartNewFragment>().single()
    Wait.until("$name on the add-cart tab") { add.view?.findViewById<TextView>(R.id.tite)?.text == name }
    onScreen(add.requireView().findViewById(R.id.tite))
    shown(add)
    (onScreen(add.requireView().findViewById<EditText>(R.id.number_edit)) as EditText).setText(number)
    (onScreen(add.requireView().findViewById<EditText>(R.id.new_price_edit)) as EditText).setText(price)
    tap(add.requireView().findViewById<View>(R.id.mSingleSaveBtn))
    Wait.until("$name added") { detail.isFinishing }
}

/** On the goods by category ([category]), the row of the goods [name] opens their detail on its goods tab, then its 开单 tab: the detail and the intent that started it. */
fun StandInRule.orderTabFromCategory(category: GoodsCategoryActivity, name: String): Pair<GoodsDetailActivity, Intent> {
    var row: View? = null
    Wait.until("the goods row on screen") {
        val rv = category.supportFragmentManager.fragments.filterIsInstance<GoodsCategoryListFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.mRecyclerView)
        row = rv?.let { (0 until it.childCount).map(it::getChildAt).firstOrNull { withText(it, name) != null } }
        row?.isShown == true
    }
    onScreen(row!!.parent as RecyclerView)
    val rowIntent = next(category, "the goods detail from the row") { tap(row!!) }
    val rowDetail = open(GoodsDetailActivity::class.java, rowIntent)
    goodsOnGoodsTab(rowDetail, name)
    openOrderTab(rowDetail)
    return rowDetail to rowIntent
}

/**
 * On the goods by category ([category], opened from a cart), the row of the goods [name] opens their detail on its goods
 * tab; its 开单 tab puts [number] at [price] into the cart ([addOnTab]); back from the detail, the screen's back icon
 * returns to the cart.
 */
fun StandInRule.addFromCategory(category: GoodsCategoryActivity, name: String, number: String, price: String, shown: (AddCartNewFragment) -> Unit = {}) {
    val (rowDetail, rowIntent) = orderTabFromCategory(category, name)
    addOnTab(rowDetail, name, number, price, shown)
    shadowOf(category).receiveResult(rowIntent, Activity.RESULT_OK, null)
    tap(category.findViewById<SearchFilterSubHeaderBar>(R.id.searchFilterHeaderBar).leftIcon)
    Wait.until("back in the cart") { category.isFinishing }
}

/** A touch on [screen]'s 历史 ([history]) opens 最近使用备注信息, which lists [remark]. */
fun StandInRule.recentRemarksList(screen: FragmentActivity, history: View, remark: String) {
    tapOn(history)
    Wait.until("$remark among the recent remarks") {
        screen.supportFragmentManager.findFragmentByTag("BaseBottomSelectDialogFragment")?.view?.let { withText(it, remark) } != null
    }
}

/** The view under [root] that shows [text] (a tab's title, a row's name). */
fun withText(root: View, text: String): View? = when {
    root is TextView && root.text?.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { withText(root.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/** The view [id] in the popup window showing now, once it is there. */
fun <T : View> inShownPopup(what: String, id: Int): T {
    var found: T? = null
    Wait.until(what) { found = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView?.findViewById(id); found != null }
    return found!!
}

/** Touches a goods list's stock filter [control] (fl_all_good), then its [choice]th entry (0 全部商品, 2 无货商品). */
fun StandInRule.pickStockFilter(control: View, choice: Int) {
    tapOn(control)
    val choices = inShownPopup<RecyclerView>("the stock filter's choices", R.id.rv_filter)
    Wait.until("the stock filter's choice $choice") { choices.findViewHolderForAdapterPosition(choice) != null }
    tapOn(choices.findViewHolderForAdapterPosition(choice)!!.itemView)
}
