/*
 * A selectable tag chip that inflates a shared tab layout, flips its own isSelect on click,
 * notifies two optional listeners and restyles itself. Clicks go through handleClick, which may
 * hand off to an interceptor instead of toggling. setCurrentSelect and setSelectWithoutBoardCast
 * set the state from code and skip that check. refreshStyle turns canSelectDisable and isSelect
 * into background and text colour, and every state change ends by calling it.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.kotlin.base.R
import org.jetbrains.anko.backgroundDrawable

/**
 * 整体切换TagView
 */
open class SelectTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     *  显示tag文字的控件
     */
    var tv_tag_name: TextView? = null
    var mRootView: View? = null
    /**
     *  是否是选中状态
     */
    var isSelect: Boolean = false
    /**
     *  是否注册了bus
     */
    var isRisister: Boolean = false
    /**
     *  处理拦截局面
     */
    private var interceptor: SelectTagInterceptor? = null

    /**
     * 主动发出选择改变的listener
     */
    var onSelectChangeListener: OnTagSelectionListener? = null
    /**
     * 同步选中状态的listener
     */
    var onSelectChangeWidgetListener: OnSelectTagListener? = null
    /**
     * 是否可以小分类disable
     */
    var canSelectDisable = true
    /**
     * 默认的单位类型
     */
    private var defaultUnitType: String = "base_unit"

    /**
     * tabviewEnable属性
     */
    private var tabViewEnable: Boolean = false

    /**
     * 是否必须要选一个
     */
    var atLeastSelectOne = false

    /**
     *  当前的tag文字
     */
    private var tagName: CharSequence? = null
    /**
     * 选中状态的字体颜色
     */
    var tabSelectedTextColor: Int? = null

    /**
     * 选中状态的背景图
     */
    var tabSelectedBgRes: Drawable? = null

    init {
        // Attributes are read from the SwitchTagView styleable before initView runs, so the first
        // refreshStyle and setTagName already use the selected colour, background and text. The
        // array is recycled only afterwards.
        val array = context.obtainStyledAttributes(attrs, R.styleable.SwitchTagView).apply {
            tabViewEnable = getBoolean(R.styleable.SwitchTagView_tabviewEnable, false)
            atLeastSelectOne = getBoolean(R.styleable.SwitchTagView_atLeastSelectOne, false)
            tagName = getText(R.styleable.SwitchTagView_tabViewtext)
            tabSelectedTextColor = getColor(R.styleable.SwitchTagView_tabTextSelectTextColor, this@SelectTagView.resources.getColor(R.color.theme_color_main_orange_A7223))
            tabSelectedBgRes = getDrawable(R.styleable.SwitchTagView_tabSelectedBgRes) ?:this@SelectTagView.resources.getDrawable(R.drawable.market_image_select)
        }
        initView()
        array.recycle()
    }

    /**
     * 更新状态
     */
    private fun handleClick(mRootView: View) {
        // While canSelectDisable is false the view is greyed out and clicks do nothing, not even
        // reach the interceptor.
        if (!canSelectDisable)
            return
        // With atLeastSelectOne a click can only select: once selected, the tag ignores further
        // clicks and the user cannot turn it off.
        if (atLeastSelectOne && isSelect)
            return
        val curerntTag = this@SelectTagView.tag
        // The interceptor is checked against this view's own tag. With defaultUnitType
        // "container_unit", a tag of "middle_unit" calls onIntercept and leaves isSelect
        // unchanged. With the default "base_unit", nothing is intercepted.
        if (null != interceptor && shouldIntercept(curerntTag)) {
            interceptor?.onIntercept()
        } else {
            isSelect = !isSelect
            // A tag that is not a String reaches both listeners as an empty string. The widget
            // listener gets true as its last argument here, whereas setSelectWithoutBoardCast
            // passes false.
            onSelectChangeWidgetListener?.onSelected(this@SelectTagView, isSelect, curerntTag as? String?: "",true)
            onSelectChangeListener?.onTagSelectionChanged(this@SelectTagView, isSelect, curerntTag as? String?: "")
            refreshStyle()
        }
    }

    private fun initView() {
        val tagView = View.inflate(context, R.layout.layout_switch_tab_view, null)
        tv_tag_name = tagView.findViewById(R.id.tv_tag_name)
        mRootView = tagView.findViewById(R.id.mRootView)

        refreshStyle()
        setTagName()
        addView(tagView)
        setupClickListener()
    }

    /**
     * 处理拦截情况
     */
    private fun shouldIntercept(eventTag: Any?): Boolean {
        if (defaultUnitType == "middle_unit") {
            return eventTag == "base_unit"
        }
        return defaultUnitType == "container_unit" && (eventTag == "base_unit" || eventTag == "middle_unit")
    }

    private fun refreshStyle() {
        // The disabled look overrides selection but keeps isSelect as it was, so the selected
        // style returns after updateSelectDisable(true).
        if (!canSelectDisable) {
            mRootView?.backgroundDrawable = resources.getDrawable(R.drawable.shape_switch_tab_unselect)
            tv_tag_name?.setTextColor(resources.getColor(R.color.theme_color_bg_D9D9D9))
        } else {
            if (isSelect) {//选中状态
                tabSelectedBgRes?.let {
                    mRootView?.backgroundDrawable = it
                }
                tabSelectedTextColor?.let { tv_tag_name?.setTextColor(it) }
            } else {
                mRootView?.backgroundDrawable = resources.getDrawable(R.drawable.shape_switch_tab_unselect)
                tv_tag_name?.setTextColor(resources.getColor(R.color.theme_color_text_vice_99))
            }
        }
    }

    // 设置拦截器
    fun setInterceptor(intercept: SelectTagInterceptor,
                       defaultUnitType : String ) {
        interceptor = intercept
        this@SelectTagView.defaultUnitType = defaultUnitType
    }

    //更新可选状态
    fun updateSelectDisable(selectDisable : Boolean = true) {
        canSelectDisable = selectDisable
        refreshStyle()
    }

    /**
     * 设置选中状态并通知listener
     */
    fun setCurrentSelect(curSelect: Boolean = true) {
        // When disabled, the requested state is dropped and no listener fires; only the grey style
        // is reapplied.
        if (!canSelectDisable) {
            refreshStyle()
            return
        }
        // The value is set and both listeners are notified even if it equals the current state.
        // Neither the interceptor nor atLeastSelectOne is consulted.
        this@SelectTagView.isSelect = curSelect
        val currentTag = this@SelectTagView.tag
        onSelectChangeWidgetListener?.onSelected(this@SelectTagView, isSelect, currentTag as? String?: "",true)
        onSelectChangeListener?.onTagSelectionChanged(this@SelectTagView, isSelect, currentTag as? String?: "")
        refreshStyle()
    }

    /**
     * 设置选中状态，不通知onSelectChangeListener
     */
    fun setSelectWithoutBoardCast(curSelect: Boolean = true) {
        // Unlike setCurrentSelect, this also applies while canSelectDisable is false; refreshStyle
        // then still shows the grey style.
        this@SelectTagView.isSelect = curSelect
        val currentTag = this@SelectTagView.tag
        onSelectChangeWidgetListener?.onSelected(this@SelectTagView, isSelect, currentTag as? String?: "",false)
        refreshStyle()
    }

    /**
     * A null text keeps the stored tagName and just redisplays it. The default argument is the
     * stored name when it is a String, otherwise null.
     */
    public fun setTagName(text : String? = this@SelectTagView.tagName as? String) {

        text?.let {
            this@SelectTagView.tagName = text
        }
        tv_tag_name?.setText(tagName)
    }

    private fun setupClickListener() {
        this@SelectTagView.setOnClickListener({
            handleClick(it)
        })
    }

    fun setTagNamePadding(left: Int, top: Int, right: Int, bottom: Int) {
        tv_tag_name?.setPadding(left, top, right, bottom)
    }

    interface SelectTagInterceptor {
        fun onIntercept()
    }

}
