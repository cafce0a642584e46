/*
 * Shows a title, a text input and an icon button on one row; the button opens a popup of three
 * options, and both the chosen option and the typed text are written into a SpinnerSelectItemBean.
 * getLeftView inflates the row and wires the listeners, and it must run before updateItemView,
 * because until then the widget fields are null and their ?. calls do nothing. onBindItem only
 * copies bean fields into the local fields, and updateItemView then pushes those fields into the
 * widgets. initBaseItemBean either builds the bean from the local fields or refreshes the existing
 * one.
 */
package com.kotlin.base.widgets.itemview.spinnerselect

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.itembean.BaseSelectItemBean
import com.kotlin.base.data.protocol.itembean.SpinnerSelectItemBean
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.itemview.BaseCommonItemView
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import kotlin.jvm.JvmOverloads
import org.jetbrains.anko.image

/**
 * describe 带图标选择的编辑view
 */
class SpinnerEditItemView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet, defStyleAttr: Int = 0) :
        BaseSelectEventItemView<SpinnerSelectItemBean>(mContext, attrs, defStyleAttr) {

    var titleText: CharSequence? = null
    var mSimpleListItem: SimpleListItem? = null
    var valueString: CharSequence? = null
    var spinnerSelectItemBean: SpinnerSelectItemBean? = null

    var title: TextView? = null
    var edit_input: EditText? = null
    var image_select: ImageView? = null


    /**
     * Returns a new object on each call, so select flags set on one popup list never carry over to
     * the next.
     */
    private fun createAddItem(): SimpleListItem {
        return SimpleListItem("1", 3, "",
                true, false, R.drawable.price_icon_add_black)
    }

    private fun showPopup(bottomLayout: View, itemView: SpinnerEditItemView) {
        // The X offset passed below is the negated screen x of the anchor; for example, an anchor
        // at x=120 gives -120.
        val location = IntArray(2)
        bottomLayout.getLocationOnScreen(location)
        CommonPopu.Builder(itemView.context)
                .setFocusable(true)
                .setOffsetX(-location[0])
                .setAnchorView(bottomLayout)
                .setWidth(DisplayUtils.getDimensionResPixels(R.dimen.dp_140))
                .setOutsideTouchable(true)
                .withItems(itemView.buildItemList(), object : CommomSelectListPopuView.ItemClickListener {
                    // Stores the picked option locally and, if a bean is bound, also as its data,
                    // then swaps the icon to match.
                    override fun onItemClick(simpleListItem: SimpleListItem, position: Int) {
                        itemView.let {
                            it.mSimpleListItem = simpleListItem
                            it.spinnerSelectItemBean?.data = it.mSimpleListItem
                            it.updateSelectIcon()
                        }
                    }
                })
                .withLayoutId(R.layout.spinner_select_list_item)
                .show()
    }


    /**
     * Rebuilds all three options each time. An option is flagged selected when its id equals the
     * current choice. With no choice, the nullable equals compares against a non-null id and
     * returns false, so nothing is flagged.
     */
    private fun buildItemList(): List<SimpleListItem> {
        val list = mutableListOf(createAddItem(), SimpleListItem("2", 3, "",
                false, false, R.drawable.price_icon_reduce_black),
                SimpleListItem("3", 3, "",
                        false, false, R.drawable.price_icon_ride_black))

        list.forEach {
            it.select = mSimpleListItem?.id.equals(it.id)
        }


        return list
    }


    override fun parseAttrs(attrs: AttributeSet?) {

    }

    override fun getLeftView(): View? {
        val view = View.inflate(context, R.layout.layout_spinner_edit_item_left, null)
        val bottomLayout = view.findViewById<View>(R.id.bottom_layout)
        val leftOperateLayout = view.findViewById<View>(R.id.left_Operate_layout)
        title = view.findViewById(R.id.title)
        edit_input = view.findViewById(R.id.edit_input)
        image_select = view.findViewById(R.id.image_select)
        createAddItem()
        // Uses whatever choice is already set, so a choice bound before inflation shows its icon
        // at once.
        updateSelectIcon()
        edit_input?.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Empty text is skipped, so clearing the field leaves the previous valueString and
                // editValue in place.
                if (!TextUtils.isEmpty(s)) {
                    valueString = s
                    spinnerSelectItemBean?.editValue = valueString.toString()
                }
            }
        })
        leftOperateLayout.setOnClickListener {
            // Posting queues the popup on the view's message queue, so the screen location is read
            // after pending layout work.
            bottomLayout.post {
                showPopup(bottomLayout, this)
            }
        }
        return view
    }

    /**
     * Maps ids "1", "2" and "3" to their grey drawables. A null choice or any other id leaves the
     * current icon unchanged.
     */
    private fun updateSelectIcon() {
        mSimpleListItem?.id?.let {
            when (it) {
                "1" -> { image_select?.image = context.resources.getDrawable(R.drawable.price_icon_add_grey) }
                "2" -> { image_select?.image = context.resources.getDrawable(R.drawable.price_icon_reduce_grey) }
                "3" -> { image_select?.image = context.resources.getDrawable(R.drawable.price_icon_ride_grey) }
                else -> {
                }
            }
        }
    }

    override fun getRightView(): View? {
        return null
    }

    override fun initBaseItemBean(newBean: Boolean): SpinnerSelectItemBean? {
        // A new bean is built when none exists or newBean is true; otherwise the existing one is
        // updated in place, so holders of that reference see the new values. titleText must be a
        // String or null for the cast to succeed.
        spinnerSelectItemBean = if (spinnerSelectItemBean == null || newBean) {
            SpinnerSelectItemBean(tag, groupId, mSimpleListItem, showBottomLine, titleText as String?, valueString?.toString())
        } else {
            spinnerSelectItemBean?.curerntTag = tag
            spinnerSelectItemBean?.groupId = groupId
            spinnerSelectItemBean?.titleText = titleText as String?
            spinnerSelectItemBean?.editValue = valueString?.toString()
            spinnerSelectItemBean?.showBottomLine = showBottomLine
            spinnerSelectItemBean?.data = mSimpleListItem
            spinnerSelectItemBean
        }
        return spinnerSelectItemBean
    }

    override fun onBindItem(baseItemBean: SpinnerSelectItemBean?) {
        // Only the fields change here; the widgets stay as they are until updateItemView refreshes
        // them.
        spinnerSelectItemBean = baseItemBean
        titleText = baseItemBean?.titleText
        mSimpleListItem = baseItemBean?.data as? SimpleListItem
        valueString = baseItemBean?.editValue

    }

    override fun onReceiveEvent(event: BaseSelectItemBean) {
    }

    override fun updateItemView(baseItemBean: SpinnerSelectItemBean?): BaseCommonItemView<SpinnerSelectItemBean> {
        // Binds first so the refresh steps read the new fields. Setting the input text fires the
        // watcher, which writes that same value back to editValue.
        bindItemBean(baseItemBean)
        updateTitleView()
        bindEditInput()
        updateSelectIcon()
        return this
    }

    fun updateTitleView() {
        // A null title leaves the text already shown.
        titleText?.run { title?.setText(this) }
    }

    fun bindEditInput() {
        // A null value keeps the old input text rather than clearing it.
        valueString?.run { edit_input?.setText(this) }
    }
}
