/*
 * Lists the goods custom fields as selectable rows. The first five rows are always shown, and the
 * rest go into a collapsible second section. initDataAfterViews asks the presenter for the list,
 * and onCommonCustomFieidListResult rebuilds both sections. setupToggleAfterLayout then measures
 * the second section and collapses it. Tapping a row opens CustomPropertySettingActivity for that
 * field, and a result with this screen's request code reloads the whole list so edits show up.
 */
package com.kotlin.settingcenter.ui.setting.goodsproerty

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.ViewAnimUtils
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseGoodsSettingDarkThemeActivity
import constants.BundleKeys
import org.jetbrains.anko.startActivityForResult

class CustomPropertyListActivity : BaseGoodsSettingDarkThemeActivity() {

    private val layoutSecondPart: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layout_secend_part) }

    private val layoutCenterHeader: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layout_center_header) }

    private val moreFieldArrow: ImageView by lazy { findViewById<ImageView>(R.id.more_field_arrow) }

    private val layoutFirstPart: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layout_first_part) }

    private val tipLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.tip_layout) }

    private val tabBar4: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    /**
     * Request code for the field editor; onActivityResult reloads the list on it whatever the
     * result code is.
     */
    val requestCode = 100

    /**
     * Builds one row: the tag holds the field index as text, the value shows the field name, and
     * the selected state is taken from enabled only when that is non-null.
     */
    private fun createFieldItemView(customField: CustomField): CommonMultSelectItemView {
        // Inflated without a parent, so the layout's root must be a CommonMultSelectItemView or
        // the cast throws.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_setting_select_item_view, null) as CommonMultSelectItemView
        var item = view.initBaseItemBean(true)
        item?.curerntTag = customField.fieldIndex?.toString()
        item?.moreText = "  "
        item?.value = customField.fieldName
        item?.groupId = "1"
        customField.enabled?.let {
            item?.isSelect = it
        }

        view.updateView(item)

        view.setOnClickListener {
            // Passes the field id, index and name; the editor's result comes back through
            // onActivityResult.
            startActivityForResult<CustomPropertySettingActivity>(
                this.requestCode,
                BundleKeys.fieldIdKey() to customField.fieldId,
                BundleKeys.fieldIndexKey() to customField.fieldIndex,
                BundleKeys.fieldNameKey() to customField.fieldName
            )
        }

        return view
    }
    override fun setupComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectCustomPropertyListActivity(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads on any result code, including cancel, as long as the request code matches.
        if (requestCode == this.requestCode) {
            initDataAfterViews()
        }
    }

    override fun onCommonCustomFieidListResult(path: String, customFieidList: CustomFieidListInfo) {
        // A null field list leaves the current rows in place; otherwise both sections are cleared
        // first, so a reload does not duplicate rows.
        customFieidList.fields?.let { fields ->
            layoutFirstPart.removeAllViews()
            layoutSecondPart.removeAllViews()
            // The header and second section appear only with more than five fields; for example, 7
            // fields put indexes 0–4 in the first part and 5–6 in the second.
            layoutCenterHeader.setVisibleOrGone(fields.size > 5)
            layoutSecondPart.setVisibleOrGone(fields.size > 5)
            fields.forEachIndexed { index, field ->
                if (index < 5) {
                    var view = createFieldItemView(field)
                    layoutFirstPart.addView(view)
                    // The list's last row gets background type 3, whichever section it is in; for
                    // example, with 3 fields that is index 2 in the first part, and with 8 fields
                    // it is index 7 in the second.
                    if (fields.size - 1 == index) {
                        view.setBackgroundType(3)
                    }
                } else {
                    var view = createFieldItemView(field)
                    layoutSecondPart.addView(view)
                    if (fields.size - 1 == index) {
                        view.setBackgroundType(3)
                    }
                }
            }
            // Runs after every rebuild so the saved height matches the current rows.
            setupToggleAfterLayout()
        }

    }

    private fun setupToggleAfterLayout() {
        // Measure the second part once laid out, then collapse it; the header toggles it by animating to that height
        layoutSecondPart.post {
            // Read inside post so the section has already been measured with its new rows.
            var hiddenViewMeasuredHeight = layoutSecondPart.measuredHeight
            // The second section starts collapsed each time the list is rebuilt.
            layoutSecondPart.setVisibleOrGone(false)
            layoutCenterHeader.setOnClickListener {
                // The arrow is chosen from the state before the animation: collapsed shows
                // arrows_d, expanded shows arrows_up.
                if (layoutSecondPart.visibility == View.GONE) {
                    moreFieldArrow.setBackgroundResource(R.drawable.arrows_d)
                } else {
                    moreFieldArrow.setBackgroundResource(R.drawable.arrows_up)
                }
                // Receives the height saved at setup, not a fresh measurement.
                ViewAnimUtils.animateHeight(layoutSecondPart, hiddenViewMeasuredHeight)
            }
        }
    }

    override fun commonGetGoodsConfig(path: String, goodsConfig: GoodsConfig) {
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        tabBar4.getTitleView()?.text = "自定义字段"
    }

    override fun initDataAfterViews() {
        // The same load is used on first display and after returning from the field editor.
        presenter.loadCustomFieldList("web/goods-srv/v1/Config/GetCustomFieldList")
    }

    override fun getLayoutResId() = R.layout.activity_custom_property
}
