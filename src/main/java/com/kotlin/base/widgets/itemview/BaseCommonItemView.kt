/*
 * Base row view that reads its styled attributes, inflates a shared item layout into itself, and
 * lets subclasses supply the left and right child views and a data bean of type T. In
 * construction, attributes are read first, then parseAttrs and initBaseItemBean run, and then the
 * layout is inflated, bound and filled with the side views before the first updateView.
 * bindItemBean copies the shared flags from a bean before handing it to onBindItem. updateView
 * redraws the item content, background, bottom line and error tip from the current fields.
 */
package com.kotlin.base.widgets.itemview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.data.protocol.itembean.BaseItemBean
import com.kotlin.base.ext.setVisibleOrGone
import com.suke.widget.SwitchButton

/**
 * 描述: 公共itemview
 */
abstract class BaseCommonItemView<T : BaseItemBean> @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attributeSet, defStyleAttr) {

    lateinit var error_tip: TextView
    lateinit var mBottomLine: View
    lateinit var content: RelativeLayout
    lateinit var mFrameLayoutRight: RelativeLayout
    lateinit var mFrameLayoutLeft: RelativeLayout

    protected var showBottomLine = true //是否显示底部线，选填，默认显示
    protected var mBackgrandType = -1
    var groupId: CharSequence? = null
    var errorTipVulue: CharSequence? = null
    var showErrorTip: Boolean = false

    /**
     * Abstract hooks called here run before the subclass's property initializers. Inside
     * parseAttrs, initBaseItemBean, getLeftView and getRightView, subclass fields still hold their
     * default values. The typed array is recycled only after initView has finished.
     */
    init {
        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.BaseCommonItemView)
        showBottomLine = ta.getBoolean(R.styleable.BaseCommonItemView_isShowBottomLine, true)
        mBackgrandType = ta.getInteger(R.styleable.BaseCommonItemView_backgrandType, -1)
        groupId = ta.getText(R.styleable.BaseCommonItemView_groupId)
        errorTipVulue = ta.getText(R.styleable.BaseCommonItemView_errorTipVulue)
        showErrorTip = ta.getBoolean(R.styleable.BaseCommonItemView_showErrorTip, false)
        parseAttrs(attributeSet)
        initBaseItemBean()
        initView()
        ta.recycle()
    }

    private fun initView() {

        // Passing this as the root attaches the inflated layout to this view and returns this, so
        // bindViews finds the ids among its own children.
        val mContentView = View.inflate(context, R.layout.layout_common_item_view, this)

        bindViews(mContentView)

        // By default both params are WRAP_CONTENT. A subclass that overrides initLayout must still
        // call method, or the side views are never added and updateView never runs at
        // construction.
        initLayout(method = { leftParams, rightParams ->

            getLeftView()?.let {
                mFrameLayoutLeft.addView(it, leftParams)
            }

            getRightView()?.let {
                mFrameLayoutRight.addView(it, rightParams)
            }

            updateView()
        })

    }

    private fun bindViews(mContentView: View) {
        mFrameLayoutLeft = mContentView.findViewById(R.id.mFrameLayoutLeft)
        mFrameLayoutRight = mContentView.findViewById(R.id.mFrameLayoutRight)
        content = mContentView.findViewById(R.id.content)
        mBottomLine = mContentView.findViewById(R.id.mBottomLine)
        error_tip = mContentView.findViewById(R.id.error_tip)
    }

    protected open fun initLayout(
            paramsLeft: ViewGroup.LayoutParams? = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT),
            paramsRight: ViewGroup.LayoutParams? = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT),
            method: (paramsLeft: ViewGroup.LayoutParams?, paramsRight: ViewGroup.LayoutParams?) -> Unit) {
        method(paramsLeft, paramsRight)
    }

    /**
     * Values 1 to 4 map to the matching drawables. Any other value, including the default -1 and
     * 0, gives BACKAG_DEFAULT; for example, setBackgroundType(3) selects BACKAG_BOTTOM.
     */
    val backgroundResource: BackageDrawable
        get() = when (mBackgrandType) {
            1 -> BackageDrawable.BACKAG_TOP
            2 -> BackageDrawable.BACKAG_CENTER
            3 -> BackageDrawable.BACKAG_BOTTOM
            4 -> BackageDrawable.BACKAG_ALL
            else -> BackageDrawable.BACKAG_DEFAULT
        }

    private fun applyBackground(): BaseCommonItemView<T> {
        updateBottomLineVisibility()
        setBackgroundResource(backgroundResource.resId)
        return this
    }

    private fun updateErrorTip() {
        // The tip is visible only when showErrorTip is true and a tip text exists. The text is
        // assigned even while the tip is hidden.
        error_tip.setVisibleOrGone(showErrorTip && errorTipVulue != null)
        error_tip.text = errorTipVulue.toString()
    }

    /**
     * The switch toggles only when its checked state differs from isOpen, so a call with a
     * matching state changes nothing.
     */
    open fun syncSwitch(mSwitchButton: SwitchButton?, isOpen: Boolean) {
        if (mSwitchButton == null)
            return
        if (isOpen) {
            if (!mSwitchButton.isChecked) {
                mSwitchButton.toggle()
                return
            }
        }
        if (!isOpen) {
            if (mSwitchButton.isChecked) {
                mSwitchButton.toggle()

            }
        }
    }

    /**
     * Passing update = false changes only the flag; the line keeps its old state until
     * applyBackground runs through updateView.
     */
    open fun showShowBottomLine(isShow: Boolean, update: Boolean = true): BaseCommonItemView<T> {
        showBottomLine = isShow
        if (update) {
            updateBottomLineVisibility()
        }
        return this
    }

    fun bindItemBean(baseItemBean: T?) {
        setTag(baseItemBean?.curerntTag)
        groupId = baseItemBean?.groupId
        // The bean must be non-null, because these !! calls throw a NullPointerException for null.
        showBottomLine = baseItemBean?.showBottomLine!!
        showErrorTip = baseItemBean?.showErrorTip!!
        errorTipVulue = baseItemBean?.errorTipVulue
        onBindItem(baseItemBean)
    }

    /**
     * @param mType
     * 0, 默认非圆角
     * 1, 顶部圆角
     * 2, 内部非圆角
     * 3, 底部圆角
     * 4, 顶部和底部圆角
     */
    open fun setBackgroundType(mType: Int) {
        mBackgrandType = mType
        setBackgroundResource(backgroundResource.resId)
    }

    /**
     * The default argument calls initBaseItemBean() on every call made without a bean.
     */
    open fun updateView(baseItemBean: T? = initBaseItemBean()) {
        updateItemView(baseItemBean)
        applyBackground()
        updateErrorTip()
    }

    private fun updateBottomLineVisibility() {
        // A hidden line uses INVISIBLE, so the line keeps its space in the layout.
        mBottomLine.visibility = if (showBottomLine) View.VISIBLE else View.INVISIBLE
    }

    abstract fun getLeftView(): View?

    abstract fun getRightView(): View?

    abstract fun initBaseItemBean(newBean: Boolean = false): T?

    /** 视图当前的数据 bean（按视图现状取得，还没有时新建） */
    fun getItemBean(): T? = initBaseItemBean(false)

    abstract fun parseAttrs(attrs: AttributeSet?)

    protected abstract fun onBindItem(baseItemBean: T?)

    protected abstract fun updateItemView(baseItemBean: T? = null): BaseCommonItemView<T>
}
