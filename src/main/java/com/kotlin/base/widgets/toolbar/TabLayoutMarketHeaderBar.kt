/*
 * A header bar whose center holds a tab indicator and a search edit text, which swap places in
 * search mode. initAttrs stores the styled attributes in fields, getCenterView inflates the center
 * layout and caches both views, and afterInit reads both to style the edit text and wire
 * listeners, so it has effect only after the other two have run. In search mode the right icon
 * calls toggleSearchBar, which swaps the tab and the search field, shows or hides the keyboard,
 * and reports the new state to the listener. The keyboard's search action passes the current text
 * to the search callback.
 */
package com.kotlin.base.widgets.toolbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.ClearEditText
import net.lucode.hackware.magicindicator.MagicIndicator
import org.jetbrains.anko.backgroundDrawable

/**
 *  带有Tab和搜索栏的头部栏
 */
open class TabLayoutMarketHeaderBar(mContext: Context, attrs: AttributeSet) :
    BaseMarketHeaderBar(mContext, attrs) {

    var mTitleText: CharSequence? = null
    var opSearchTextHint: CharSequence? = null
    var opSearchCancelTextColor: Int? = null
    var opSearchTextBgRes: Drawable? = null
    /**
     * Read once from attributes. afterInit uses it to decide whether the right icon toggles
     * search, and getSearchView returns null while it is false.
     */
    var opSearchMode: Boolean = false
    var mMagicIndicator: MagicIndicator? = null
    var mClearEditText: ClearEditText? = null

    /**
     * 获取是否显示搜索栏
     * @return true or false
     */
    var hasShowSearchBar: Boolean = false
        get() = !(mClearEditText == null || mClearEditText!!.visibility != View.VISIBLE) //没有EditText 显示地方默认隐藏

    val magicIndicator: MagicIndicator?
        get() = mMagicIndicator

    private var searchMethod: ((String) -> Unit)? = null  //执行搜索方法

    // 搜索栏显示状态切换时的回调方法
    private var searchBarListener: ((isVisible: Boolean) -> Unit)? = null
//当出现搜索栏的时候如果 显示tab 则先隐藏tab 如果不显示则不改变

    var showMagicIndicator = true  //搜索框隐藏 切换是否显示tab

    fun setSearchMethod(method: (String) -> Unit) {
        searchMethod = method
    }

    fun setOnSearchBarListener(method: (Boolean) -> Unit) {
        searchBarListener = method
    }

    /**
     * 切换搜索栏是否显示  执行切换功能
     */
    private fun toggleSearchBar() {
        // hasShowSearchBar is computed from the edit text's visibility, so with no edit text it is
        // false and every call takes this branch.
        if (!hasShowSearchBar) {  //如果没有显示搜索框 点击之后才显示
            setEditTextFocusable(mClearEditText, true)
            // The right button shows the cancel label in place of rightButtonRes until the bar
            // closes again.
            updateRightText("取消", null)
            mMagicIndicator?.setVisibleOrGone(false)
            mClearEditText?.setVisibleOrGone(true)
            mClearEditText?.setText("")
            leftIcon.setVisibleOrGone(false)
            // The keyboard request is posted 100 ms later instead of being made at once, after the
            // edit text has been made visible and focusable.
            postDelayed({
                showSoftInput(mClearEditText, context)
            }, 100)
        } else {
            hideSoftInput(mClearEditText, context)
            updateRightText(null, rightButtonRes)
            // Tabs come back only if showMagicIndicator allows it, not unconditionally.
            mMagicIndicator?.setVisibleOrGone(showMagicIndicator)  //当搜索隐藏的时候 根据初始值来
            mClearEditText?.setVisibleOrGone(false)
            leftIcon.setVisibleOrGone(true)
        }
        // Runs after the views change, so the listener gets the new state: true right after
        // opening and false after closing.
        searchBarListener?.let {
            it(hasShowSearchBar)
        }
    }

    override fun initAttrs(attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.TextMarketHeaderBar).apply {
            mTitleText = getText(R.styleable.TextMarketHeaderBar_textContext)
            opSearchMode = getBoolean(R.styleable.TextMarketHeaderBar_opSearchMode, false)
            showMagicIndicator =
                getBoolean(R.styleable.TextMarketHeaderBar_isShowMagicIndicator, true)
            opSearchTextHint = getText(R.styleable.TextMarketHeaderBar_opSearchTextHint)
            opSearchTextBgRes = getDrawable(R.styleable.TextMarketHeaderBar_opSearchTextBgRes)
            // getColor always yields an Int, falling back to the white color resource, so this
            // field is non-null once this has run.
            opSearchCancelTextColor = getColor(
                R.styleable.TextMarketHeaderBar_opSearchCancelTextColor,
                this@TabLayoutMarketHeaderBar.resources.getColor(R.color.white)
            )
        }
    }

    override fun getCenterView(): View? {
        //获取中心视图
        val view = View.inflate(context, R.layout.layout_tab_layout_market_header_bar, null)
        // Either lookup returns null if the layout lacks the id, and every later use goes through
        // a null-safe call.
        mMagicIndicator = view.findViewById(R.id.tab_magic_indicator)
        mClearEditText = view.findViewById(R.id.search_sch)
        return view
    }

    /**
     * 如果搜索栏正在显示则收起
     */
    fun refreshSearchBar() {
        // isShown also requires every ancestor to be visible, so a bar that is not on screen is
        // left alone. A null edit text gives false and nothing happens.
        if (mClearEditText?.isShown() == true)
            toggleSearchBar()
    }

    override fun afterInit() {
        //输入框背景
        opSearchTextBgRes?.let {
            // The background and hint are applied only when both the attribute and the edit text
            // exist.
            if (mClearEditText != null)
                mClearEditText?.backgroundDrawable = opSearchTextBgRes!!
        }
        //输入框hint
        opSearchTextHint?.let {
            if (mClearEditText != null)
                mClearEditText?.hint = opSearchTextHint.toString()
        }

        //取消的颜色
        opSearchCancelTextColor?.let {
            icon_right?.setTextColor(it)
        }

        // Outside search mode the right icon gets no toggle listener and the edit text stays
        // hidden.
        if (opSearchMode) {
            rightIcon.setOnClickListener {
                toggleSearchBar()
            }
            updateRightText(null, rightButtonRes)
        } else {
            mMagicIndicator?.setVisibleOrGone(showMagicIndicator)  //当搜索隐藏的时候 根据初始值来
            mClearEditText?.setVisibleOrGone(false)
        }
        //点击键盘事件
        mClearEditText?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The search action is consumed even when no search callback is set. Other actions
                // return false so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchMethod?.let {
                        searchMethod!!(mClearEditText!!.text.toString())
                    }
                    return true
                }
                return false
            }

        })
        //点击click事件
        mClearEditText?.setOnEditTextClickListener(object :
            ClearEditText.OnEditTextClickListener {
            override fun onEditTextClick() {
                // Tapping the field again refocuses it and reopens the keyboard after the same 100
                // ms delay used when opening.
                postDelayed({
                    setEditTextFocusable(mClearEditText, true)
                    showSoftInput(mClearEditText, context)
                }, 100)
            }
        })
    }

    /**
     * 获取搜索View 仅搜索模式下返回
     */
    fun getSearchView(): ClearEditText? {
        // Outside search mode this returns null even though the edit text was inflated.
        return if (opSearchMode) mClearEditText else null
    }
}
