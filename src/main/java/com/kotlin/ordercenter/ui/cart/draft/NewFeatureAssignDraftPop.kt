/*
 * A popup anchored to the bottom of the screen that shows one draft's business name, goods kind,
 * amount, staff name, creation time and remark. The constructor binds the views from the layout
 * built in onCreateContentView. It then makes a tap anywhere on the content dismiss the popup.
 * fillData fills the views and can only run after construction, because the lateinit fields are
 * set during init. The popup slides in and out over 300 ms.
 */
package com.kotlin.ordercenter.ui.cart.draft

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.business.utils.formatAmount
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.order.DraftBean
import razerdp.basepopup.BasePopupWindow

class NewFeatureAssignDraftPop         (context: Context) : BasePopupWindow(context) {
    private lateinit var businessView: TextView
    private lateinit var goodsKindView: TextView
    private lateinit var goodsAmountView: TextView
    private lateinit var remarkView: TextView
    private lateinit var layoutTop: LinearLayout
    private lateinit var staffNameView: TextView
    private lateinit var createdAtView: TextView
    private lateinit var loadFromDraftButton: Button
    var rlytAssignNewFeature: View?=null
    /**
     * The lateinit views are assigned here, before any caller can reach fillData; reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    init {
        setAlignBackground(false)
        setPopupGravity(Gravity.BOTTOM)
        bindViews(contentView)
        initListeners(contentView)
    }
    private  fun bindViews(contentView: View) {

        loadFromDraftButton = contentView.findViewById(R.id.loadFromDraftButton)
        businessView = contentView.findViewById(R.id.bussiness)
        goodsKindView = contentView.findViewById(R.id.goodsKind)
        goodsAmountView = contentView.findViewById(R.id.goodsAmount)
        remarkView = contentView.findViewById(R.id.remark)
        layoutTop = contentView.findViewById(R.id.layout_top)
        staffNameView = contentView.findViewById(R.id.staffName)
        createdAtView = contentView.findViewById(R.id.createdAt)
         rlytAssignNewFeature=contentView.findViewById(R.id.rlytAssignNewFeature)


    }

    fun initListeners(contentView: View) {

        contentView.setOnClickListener { v -> onContentClick(v) }
        rlytAssignNewFeature=contentView.findViewById<View>(R.id.rlytAssignNewFeature)

    }

    /**
     * Only fields that are non-null overwrite their view, so a null field keeps whatever text the
     * view already held, for example from an earlier draft.
     */
    fun fillData(item: DraftBean) {
        if (item.business != null) {
            businessView.text = item?.showCompanyName
        }
        if (item.goodsKind != null) {
            goodsKindView.text = item?.goodsKind.toString()
        }
        if (item.goodsAmount != null) {
            // The !! cannot fail, because the if above has already checked goodsAmount for null.
            goodsAmountView.text = (item?.goodsAmount!!).formatAmount()
        }
        if (item.staffName != null) {
            staffNameView.text = item?.staffName
        }
        if (item.remark != null) {
            remarkView.text = item?.remark

        }
        // Hides the remark row when the remark is null or empty; an empty remark gets its text set
        // above but is still hidden here.
        remarkView.setVisibleOrGone(!item?.remark.isNullOrEmpty(),true)
        if (item.createdAt != null) {
            createdAtView.text = item?.createdAt
        }
    }

    /**
     * Any tap on the content view ends up here and only dismisses the popup; the tapped view is
     * ignored.
     */
    private fun onContentClick(v: View?) {

        dismiss()
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_new_feature_assign_draft_pop)
    }

    /**
     * Dismissing runs the show animation in reverse, from offset 0 to -1.
     */
    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, -1f, 300)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(-1f, 0f, 300)
    }
}
