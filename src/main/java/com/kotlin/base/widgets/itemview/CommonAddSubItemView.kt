/*
 * Item view that shows a label and an AddSubUtilView built from a left-side layout, with no
 * right-side view. The tipText and default_value XML attributes are read in parseAttrs, and
 * updateViews copies them into the inflated widgets. updateViews runs once when the left view is
 * inflated and again on every updateItemView call. The bound AddSubItemBean is only stored, so it
 * does not change what is shown.
 */
package com.kotlin.base.widgets.itemview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.data.protocol.itembean.AddSubItemBean
import com.kotlin.base.widgets.AddSubUtilView

class CommonAddSubItemView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : BaseCommonItemView<AddSubItemBean>(mContext, attrs, defStyleAttr) {
    var tv_name: TextView? = null
    var add_sub: AddSubUtilView? = null
    val addSubView: AddSubUtilView?
        get() = add_sub
    var tipText: CharSequence? = null
    var defaultValue:Float = 0f
    override fun parseAttrs(attrs: AttributeSet?) {
        val attr = context.obtainStyledAttributes(attrs, R.styleable.CommonAddSubItemView)
        tipText = attr.getText(R.styleable.CommonAddSubItemView_tipText)
        defaultValue = attr.getFloat(R.styleable.CommonAddSubItemView_default_value, 0f)
        attr.recycle()
    }
    override fun getLeftView(): View? {
        val leftView = View.inflate(context, R.layout.layout_add_sub_item_view_left, null)
        add_sub = leftView.findViewById(R.id.add_sub)
        tv_name = leftView.findViewById<TextView>(R.id.tv_name)
        // Runs only after both child views are looked up, so the label and number are applied to
        // the widgets just inflated.
        updateViews()
        return leftView
    }
    fun updateViews(){
        tipText?.let { txt->
            tv_name?.text = txt
        }
        // A default of 0 leaves the widget's own number untouched. Any other value, such as 2.5,
        // is pushed in as the current number.
        if(defaultValue != 0f){
            add_sub?.setCurrentNumber(defaultValue.toDouble())
        }
    }

    override fun onBindItem(baseItemBean: AddSubItemBean?) {
        mAddSubItemBean = baseItemBean
    }
    var mAddSubItemBean: AddSubItemBean? = null
    /**
     * Stores the bean and then reapplies the XML-derived label and default value. The bean's
     * contents do not affect the views.
     */
    override fun updateItemView(single: AddSubItemBean?): BaseCommonItemView<AddSubItemBean> {
        onBindItem(single)
        updateViews()
        return this
    }

    override fun getRightView(): View? {
        return null
    }

    override fun initBaseItemBean(firstBean: Boolean): AddSubItemBean? {
        return AddSubItemBean()
    }

}
