/*
 * Implements a row with a left label, an optional required-field marker and an optional left icon,
 * plus a right area that the caller fills with setRightView. The label, marker and icon come from
 * XML attributes in parseAttrs, and the views come from getLeftView. updateItemView binds a
 * CommonTextItemBean and then refreshes those views. initBaseItemBean builds or updates the bean
 * from the row's tag, group and error-tip state.
 */
package com.kotlin.base.widgets.itemview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.data.protocol.itembean.CommonTextItemBean
import kotlin.jvm.JvmOverloads

open class CommonSimpleTextItemView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : BaseCommonItemView<CommonTextItemBean>(mContext, attrs, defStyleAttr) {

    var mCommonTextItemBean: CommonTextItemBean? = null
    var leftRootView: View? = null
    var rightRootView: View? = null
    private var leftLabText: CharSequence? = null
    private var showMore: Boolean = false
    private var mustInput: Boolean = false
    private var leftIcon: Drawable? = null
    var image_left: ImageView? = null
    var mLabelTv: TextView? = null
    var mTipTv: TextView? = null
    /**
     * Stored selection flag. It is used only when initBaseItemBean creates a new bean and is not
     * copied into a reused one.
     */
    private var selected: Boolean = false

    override fun parseAttrs(attrs: AttributeSet?) {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTextItemView)

        leftLabText = typeArray.getText(R.styleable.CommonTextItemView_leftTitleText)
        showMore = typeArray.getBoolean(R.styleable.CommonTextItemView_isShowMore, false)
        mustInput = typeArray.getBoolean(R.styleable.CommonTextItemView_isMustInput, false)
        mustInput = typeArray.getBoolean(R.styleable.CommonTextItemView_isMustInput, false)
        leftIcon = typeArray.getDrawable(R.styleable.CommonTextItemView_leftIconRes)
        typeArray.recycle()

    }

    override fun getLeftView(): View? {
        leftRootView = inflate(context, R.layout.layout_common_item_view_left_text, null)
        mLabelTv = leftRootView?.findViewById(R.id.tv_name)
        mTipTv = leftRootView?.findViewById(R.id.tv_tip_must)
        image_left = leftRootView?.findViewById(R.id.image_left)
        return leftRootView
    }

    override fun onBindItem(baseItemBean: CommonTextItemBean?) {
        mCommonTextItemBean = baseItemBean
    }

    override fun updateItemView(commonTextItemBean: CommonTextItemBean?): BaseCommonItemView<CommonTextItemBean> {
        bindItemBean(commonTextItemBean)
        refreshViews()
        return this
    }

    /**
     * refrsh item view
     */
    private fun refreshViews() {
        // Marker and icon visibility come only from the XML attributes, not from the bound bean.
        mTipTv?.visibility = if (mustInput) View.VISIBLE else View.GONE
        image_left?.visibility = if (leftIcon == null) View.GONE else View.VISIBLE
        setLeftLabText()
        if (leftIcon != null) {
            image_left?.setImageDrawable(leftIcon)
        }
    }

    /**
     * set currentTitle
     */
    fun setLeftLabText(text: String? = leftLabText as? String) {
        // The default argument is leftLabText only when it is a String; a styled CharSequence
        // casts to null, and the stored label is then still shown. A non-null text replaces the
        // stored label, and with nothing stored the TextView is left untouched.
        if (text != null) {
            leftLabText = text
        }
        leftLabText ?: return
        mLabelTv?.text = leftLabText
    }

    /**
     * setCurrentSelect and setSelect both only store the flag; neither one changes any view.
     */
    fun setCurrentSelect(select: Boolean = true) {
        this.selected = select
    }

    fun setSelect(select: Boolean) {
        selected = select
    }

    fun isSelect(): Boolean {
        return selected
    }

    fun getLeftLabel(): TextView? {
        return mLabelTv
    }

    override fun getRightView(): View? {
        // Null until setRightView is called.
        return rightRootView
    }

    fun getRootRightView(): RelativeLayout {
        return mFrameLayoutRight
    }

    /**
     * Each call adds another child to mFrameLayoutRight without removing earlier views, and
     * rightRootView points at the latest one.
     */
    fun setRightView(view: View) {
        rightRootView = view
        mFrameLayoutRight.addView(rightRootView)
    }

    override fun initBaseItemBean(newBean: Boolean): CommonTextItemBean? {
        // Reuses the bound bean unless newBean is true; the cast of errorTipVulue throws
        // ClassCastException if it holds a non-String value.
        if (mCommonTextItemBean != null && !newBean) {
            mCommonTextItemBean?.curerntTag = tag
            mCommonTextItemBean?.groupId = groupId
            mCommonTextItemBean?.errorTipVulue = errorTipVulue as String?
            mCommonTextItemBean?.showErrorTip = showErrorTip
            mCommonTextItemBean?.showBottomLine = showBottomLine
        } else {
            mCommonTextItemBean = CommonTextItemBean(tag, groupId, selected, showBottomLine, errorTipVulue as String?, showErrorTip)
        }
        return mCommonTextItemBean!!
    }

}
