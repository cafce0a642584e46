package testing

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.detail.fragment.GoodsDetailTabFragment
import com.kotlin.settingcenter.ui.setting.system.CangkuSettingActivity
import com.kotlin.settingcenter.ui.setting.system.CreatOrEditStockActivity
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Steps that more than one screen test takes, written once.

/** Waits until the detail's goods tab (GoodsDetailTabFragment) shows the goods [name]. */
fun goodsOnGoodsTab(detail: GoodsDetailActivity, name: String) = Wait.until("the goods on the goods tab") {
    detail.supportFragmentManager.fragments.filterIsInstance<GoodsDetailTabFragment>().single().view?.findViewById<TextView>(R.id.tite)?.text == name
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
