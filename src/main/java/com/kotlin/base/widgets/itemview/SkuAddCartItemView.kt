/*
 * Item view with a title, a stock or description line and an add/subtract counter, backed by an
 * AddCartItemBean. Values come either from XML attributes in parseAttrs or from a bound bean in
 * onBindItem. Both paths store them in leftTitleText, leftDescText and defaultValue.
 * initBaseItemBean turns those fields into the bean, and applyTexts and updateAddSubView push them
 * into the inflated views. The views are found only in getLeftView, so the push methods change
 * nothing before it has run.
 */
package com.kotlin.base.widgets.itemview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.data.protocol.itembean.AddCartItemBean
import com.kotlin.base.ext.toDoubleOrZeroLegacy
import com.kotlin.base.widgets.AddSubUtilView

/**
 *
 * DES:商品购物车视图
 */
class SkuAddCartItemView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseCommonItemView<AddCartItemBean>(mContext, attrs, defStyleAttr) {
    var tv_title: TextView? = null
    var tv_desc: TextView? = null
    var add_sub: AddSubUtilView? = null
    /**
     * Counter value. A zero is shown through setCurrentNumber(null), and it becomes null when a
     * bound bean has no count.
     */
    var defaultValue: Double? = 0.00
    private var leftTitleText: CharSequence? = null
    var leftDescText: CharSequence? = null
    val addSubView: AddSubUtilView?
        get() {
            return add_sub
        }
    var leftTitleTex: CharSequence?
        get() {
            return leftTitleText
        }
        set(tex) {
            leftTitleText = tex
        }

    var mAddCartItemBean: AddCartItemBean? = null
    override fun getLeftView(): View? {
        val view = View.inflate(context, R.layout.layout_add_cart_item_view_left, null)
        add_sub = view.findViewById(R.id.add_sub)
        tv_title = view.findViewById(R.id.tv_title) as TextView
        tv_desc = view.findViewById(R.id.tv_stock) as TextView
        return view
    }

    override fun getRightView(): View? {
        return null
    }


    override fun initBaseItemBean(newBean: Boolean): AddCartItemBean? {

        // The existing bean is updated in place unless newBean asks for a fresh one, so anyone
        // holding it sees the change. Title and desc become null when the text is a CharSequence
        // other than String, because of as?. count is the double's string form, for example 2.0
        // gives "2.0".
        if (mAddCartItemBean == null || newBean) {
            mAddCartItemBean = AddCartItemBean(
                tag,
                groupId,
                title = leftTitleText as? String,
                desc = leftDescText as? String,
                count = defaultValue?.toString(),
                showBottomLine = showBottomLine
            )
        } else {
            mAddCartItemBean?.curerntTag = tag
            mAddCartItemBean?.groupId = groupId
            mAddCartItemBean?.title = leftTitleText as? String
            mAddCartItemBean?.desc = leftDescText as? String
            mAddCartItemBean?.count = defaultValue?.toString()
            mAddCartItemBean?.showBottomLine = showBottomLine
        }
        return mAddCartItemBean

    }


    override fun parseAttrs(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SkuAddCartItemView)
        leftTitleText = typedArray.getText(R.styleable.SkuAddCartItemView_cartLeftTitleText)
        leftDescText = typedArray.getText(R.styleable.SkuAddCartItemView_cartLeftDescText)
        // A float attribute that defaults to 0 when absent. For example, 3 becomes 3.0 here and
        // then the count "3.0".
        defaultValue =
            typedArray.getFloat(R.styleable.SkuAddCartItemView_cart_input_default_value, 0.0F).toDouble()
        // The TypedArray must not be read after recycle, so every attribute is read above.
        typedArray.recycle()
    }


    override fun onBindItem(baseItemBean: AddCartItemBean?) {
        mAddCartItemBean = baseItemBean
        leftTitleText = baseItemBean?.title
        leftDescText = mAddCartItemBean?.desc
        // A null bean or a null count leaves defaultValue null through the safe calls, rather than
        // zero.
        defaultValue = mAddCartItemBean?.count?.toDoubleOrZeroLegacy()
    }

    /**
     * Binding runs first so that the texts and the counter show the new bean's values.
     */
    override fun updateItemView(addSubItemBean: AddCartItemBean?): BaseCommonItemView<AddCartItemBean> {
        bindItemBean(addSubItemBean)
        applyTexts()
        updateAddSubView()
        return this
    }

    fun updateAddSubView(){
        // A zero count passes null instead of 0.0, so a count of "0" is handed to the counter as
        // null.
        if (defaultValue==0.0){
            add_sub?.setCurrentNumber(null)
        }else{
            add_sub?.setCurrentNumber(defaultValue)
        }

    }


    fun applyTexts() {
        // A null text leaves whatever the view already shows; it does not clear it.
        leftTitleText?.let { tv_title?.text = it }
        leftDescText?.let { tv_desc?.text = it }
    }

    /**
     * 重新刷新视图
     */
    fun refresh() {
        // Re-reads the held bean's fields, so edits made directly on mAddCartItemBean appear. The
        // counter is not updated here.
        onBindItem(mAddCartItemBean)
        applyTexts()
    }

}
