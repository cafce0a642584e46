/*
 * Builds a header bar whose center area holds a tab indicator and a search box, and switches
 * between the two when search mode is on. initAttrs reads the XML options into private fields,
 * getCenterView inflates the center layout and keeps references to its views, and afterInit
 * applies the options to those views and wires the right button and keyboard listeners.
 * toggleSearchBar flips between the indicator and the search box. Whether search is open is read
 * back from the search layout's visibility rather than stored. The m- and op- prefixed properties
 * forward to the same private fields.
 */
package com.kotlin.base.widgets.toolbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.kotlin.base.R
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.ClearEditText

import net.lucode.hackware.magicindicator.MagicIndicator

import org.jetbrains.anko.backgroundDrawable

/**
 *
 * @ClassName:      ConfigTabLayoutMarketHeaderBar
 * @Description:     带标签指示器和搜索框的头部工具栏
 */
open class ConfigTabLayoutMarketHeaderBar(mContext: Context, attrs: AttributeSet) : BaseMarketHeaderBar(mContext, attrs) {

    //文字
    private var titleText: CharSequence? = null
    //搜索开关
    private var searchMode: Boolean = false
    //是否显示指示器
    private var showMagicIndicator: Boolean = true
    private var searchHint: CharSequence? = null
    private var searchBgRes: Drawable? = null
    private var cancelTextColor: Int? = null
    /**
     * The registered callback runs at the end of every toggle: true when the search box has just
     * been shown, false when it has just been hidden.
     */
    fun setSearchVisibilityCallback(method: (Boolean) -> Unit) {
        searchVisibilityCallback = method
    }

    /**
     * The current visibility of the search layout decides the direction. When it is visible, this
     * hides the keyboard, restores the right button from rightButtonRes, and brings back the left
     * icon and, if showMagicIndicator is set, the indicator. Otherwise it opens the search box
     * with a cancel label and an emptied, focused input.
     */
    private fun toggleSearchBar() {
        if (hasShowSearchBar) {
            hideSoftInput(mClearEditText, context)
            updateRightText(null, rightButtonRes)
            mMagicIndicator?.setVisibleOrGone(showMagicIndicator)
            mLayoutSearch?.setVisibleOrGone(false)
            leftIcon.setVisibleOrGone(true)
        } else {
            setEditTextFocusable(mClearEditText, true)
            updateRightText("取消", null)
            mMagicIndicator?.setVisibleOrGone(false)
            mLayoutSearch?.setVisibleOrGone(true)
            // 清空文本
            mClearEditText?.setText("")
            leftIcon.setVisibleOrGone(false)
            // The keyboard is requested 100 ms later, after the search layout has been made
            // visible and the input has been given focus.
            postDelayed({
                showSoftInput(mClearEditText, context)
            }, 100)
        }
        // This is read after the visibility change, so a bar that was closed before the call
        // reports true here.
        searchVisibilityCallback?.invoke(hasShowSearchBar)
    }

    /**
     * The view references below are filled by getCenterView; until then they are null and the safe
     * calls in this class do nothing.
     */
    private var searchEditText: ClearEditText? = null
    //tabLayout 标签 指示器
    private var magicIndicator: MagicIndicator? = null
    private var layoutSearch: View? = null
    private var imageViewSearchConfig: ImageView? = null
    /**
     * Receives the query text when the keyboard's search action is pressed; if it is unset, the
     * action is still consumed with no effect.
     */
    private var searchMethod: ((String) -> Unit)? = null
    private var searchVisibilityCallback: ((Boolean) -> Unit)? = null
    fun setSearchMethod(method: (String) -> Unit) {
        searchMethod = method
    }
    /**
     * Copies the TextMarketHeaderBar attributes into fields; they only reach the views when
     * afterInit runs. The defaults are search mode off and indicator shown, and cancelTextColor
     * always gets a value, falling back to theme_color_navbar_font.
     */
    override fun initAttrs(attrs: AttributeSet?) {
        val mTArray = context.obtainStyledAttributes(attrs, R.styleable.TextMarketHeaderBar)
        titleText = mTArray.getText(R.styleable.TextMarketHeaderBar_textContext)
        searchMode = mTArray.getBoolean(R.styleable.TextMarketHeaderBar_opSearchMode, false)
        showMagicIndicator = mTArray.getBoolean(R.styleable.TextMarketHeaderBar_isShowMagicIndicator, true)
        searchHint = mTArray.getText(R.styleable.TextMarketHeaderBar_opSearchTextHint)
        searchBgRes = mTArray.getDrawable(R.styleable.TextMarketHeaderBar_opSearchTextBgRes)
        //右侧取消按钮文字的颜色
        cancelTextColor = mTArray.getColor(R.styleable.TextMarketHeaderBar_opSearchCancelTextColor, resources.getColor(R.color.theme_color_navbar_font))
        // The typed array is recycled only after every value has been copied out of it.
        mTArray.recycle()
    }

    override fun afterInit() {

        // 设置搜索框背景
        searchBgRes?.let {
            mLayoutSearch?.backgroundDrawable = it
        }

        // 设置搜索提示文字
        searchHint?.let {
            mClearEditText?.hint = it.toString()
        }

        // cancelTextColor is non-null after initAttrs, so the right view is recolored unless the
        // setter has cleared it.
        cancelTextColor?.let {
            icon_right?.setTextColor(it)
        }

        // In search mode the right button toggles the search box and starts with its
        // rightButtonRes content, and the indicator's visibility is not touched here. Otherwise
        // the search box stays hidden and the indicator follows showMagicIndicator.
        if (searchMode) {
            rightIcon.setOnClickListener {
                // 切换搜索条
                toggleSearchBar()
            }
            updateRightText(null, rightButtonRes)
        } else {
            mMagicIndicator?.setVisibleOrGone(showMagicIndicator)
            mLayoutSearch?.setVisibleOrGone(false)
        }
        searchEditText?.apply {
            setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the search IME action is consumed (true), and it passes the current
                    // text; for example, typing abc and pressing search calls searchMethod with
                    // abc. Other actions return false and keep their default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // 处理搜索请求
                        searchMethod?.invoke(mClearEditText!!.text.toString())
                        return true
                    }
                    return false
                }
            })
        }
        //监听搜索框点击事件
        searchEditText?.setOnEditTextClickListener(object : ClearEditText.OnEditTextClickListener {
            override fun onEditTextClick() {
                // Tapping the input makes it focusable again and reopens the keyboard after 100
                // ms.
                postDelayed({
                    setEditTextFocusable(mClearEditText, true)
                    showSoftInput(mClearEditText, context)
                }, 100)
            }
        })
    }

    /**
     * Inflates the center layout without a parent and keeps references to its indicator, input,
     * search container and config image for the other methods.
     */
    override fun getCenterView(): View? {
        val centerView = View.inflate(context, R.layout.layout_config_tab_layout_market_header_bar, null)
        magicIndicator = centerView.findViewById(R.id.tab_magic_indicator)
        searchEditText = centerView.findViewById(R.id.search_sch)
        layoutSearch = centerView.findViewById(R.id.layoutSearch)
        imageViewSearchConfig = centerView.findViewById(R.id.imgViewSearchConfig)
        return centerView
    }

    /**
     * Returns the input only in search mode; otherwise it returns null even though the view
     * exists.
     */
    fun getSearchView(): ClearEditText? {
        if (searchMode) {
            return searchEditText
        }
        return null
    }

    /**
     * isShown also requires every ancestor to be visible, so this only closes an open search box
     * and never opens one.
     */
    fun toggleSearchIfVisible() {
        if (layoutSearch?.isShown == true) {
            toggleSearchBar()
        }
    }

    fun getMagicIndicator(): MagicIndicator? = magicIndicator
    fun getImageViewSearchConfig(): ImageView? = imageViewSearchConfig
    /**
     * The properties from here on forward to the private fields above. Reassigning a view
     * reference changes which view toggleSearchBar and afterInit act on.
     */
    var mTitleText: CharSequence?
        get() = this.titleText
        set(j) {
            this.titleText = j
        }
    var mMagicIndicator: MagicIndicator?
        get() = this.magicIndicator
        set(p) {
            this.magicIndicator = p
        }
    var mLayoutSearch: View?
        get() = this.layoutSearch
        set(r) {
            this.layoutSearch = r
        }
    var mImageViewSearchConfig: ImageView?
        get() = this.imageViewSearchConfig
        set(s) {
            this.imageViewSearchConfig = s
        }
    /**
     * The getter ignores the backing field and reports whether the search layout is VISIBLE; a
     * null layout reads as false.
     */
    var hasShowSearchBar: Boolean = false
        get() = this.layoutSearch?.visibility == View.VISIBLE
        set(t) {
            field = t
        }
    var mClearEditText: ClearEditText?
        get() = this.searchEditText
        set(q) {
            this.searchEditText = q
        }
    var opSearchTextBgRes: Drawable?
        get() = this.searchBgRes
        set(m) {
            this.searchBgRes = m
        }
    var opSearchCancelTextColor: Int?
        get() = this.cancelTextColor
        set(l) {
            this.cancelTextColor = l
        }
    var opSearchMode: Boolean
        get() = this.searchMode
        set(n) {
            this.searchMode = n
        }
    var isShowMagicIndicator: Boolean
        get() = this.showMagicIndicator
        set(o) {
            this.showMagicIndicator = o
        }
    var opSearchTextHint: CharSequence?
        get() = this.searchHint
        set(k) {
            this.searchHint = k
        }
}
