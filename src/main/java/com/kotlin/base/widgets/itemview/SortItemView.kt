/*
 * Sort option item with a label and up/down arrow icons, where a group of items keeps a single
 * active direction. Clicking an arrow sets the direction flags. The click then goes to
 * mOnBaseItemViewClickLinster, or, when that is null, the bean from initBaseItemBean is posted on
 * Bus. onReceiveEvent marks the item whose tag matches the event and clears the rest, and
 * updateIcons then paints the chosen icons or gray ones. The selected item's tag is kept in the
 * shared BaseSelectEventItemView.boundObject, which updateItemView uses when it repaints.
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
import com.kotlin.base.data.protocol.itembean.BaseSelectItemBean
import com.kotlin.base.data.protocol.itembean.SortItemBean
import com.kotlin.base.rx.bus.Bus
import org.jetbrains.anko.image

/**
 *
 * DES: 通用排序
 */
open class SortItemView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet, defStyleAttr: Int = 0) :
    BaseSelectEventItemView<SortItemBean>(mContext, attrs, defStyleAttr) {

    var tv_key: TextView? = null
    var image_sort_up: ImageView? = null
    var image_sort_down: ImageView? = null
    var selectIconSortLow: Drawable? = null
    var selectIconSortHigh: Drawable? = null
    var selectText: CharSequence? = null
    var sortItemBean: SortItemBean? = null
    /**
     * Direction flags. A click sets exactly one of them, and onReceiveEvent either copies them
     * from the event or clears both.
     */
    var sortUpSelect: Boolean = false
    var sortDownSelect: Boolean = false
    /**
     * When this is set, clicks are sent here and nothing is posted. The bean passed on still holds
     * its earlier direction flags, because initBaseItemBean is not called on that path.
     */
    var mOnBaseItemViewClickLinster:OnItemViewClickListener<SortItemBean>?=null

    override fun getLeftView(): View? {
        val view = View.inflate(context, R.layout.layout_sort_item_view_left, null)
        // bindViews also assigns the lateinit orderRoot, which must happen before orderRoot is
        // read.
        bindViews(view)
        image_sort_up = view.findViewById(R.id.image_sort_up) as ImageView
        image_sort_down = view.findViewById(R.id.image_sort_down) as ImageView
        tv_key = view.findViewById(R.id.tv_key) as TextView
        // The listeners are attached after the image views are found; while those are null, the
        // safe calls skip them.
        setClickListeners()
        return view
    }

    override fun getRightView(): View? {
        return null
    }

    private fun setClickListeners() {
        image_sort_up?.setOnClickListener { onUpClick(it) }
        image_sort_down?.setOnClickListener { onDownClick(it) }
    }

    private fun onUpClick(view: View) {
        sortUpSelect = true
        sortDownSelect = false
        if (mOnBaseItemViewClickLinster!=null){
            mOnBaseItemViewClickLinster?.onItemViewClick(this,sortItemBean)
            return
        }
        // initBaseItemBean always returns a non-null bean. isSelect is not changed here; only
        // onReceiveEvent and setCurrentSelect set it to true.
        Bus.post(initBaseItemBean()!!)

    }

    private fun onDownClick(view: View) {
        sortUpSelect = false
        sortDownSelect = true
        if (mOnBaseItemViewClickLinster!=null){
            mOnBaseItemViewClickLinster?.onItemViewClick(this,sortItemBean)
            return
        }
        Bus.post(initBaseItemBean()!!)
    }

    /**
     * Every item sees every event. Only the one whose tag matches takes the event's direction; the
     * rest clear selection and both arrows. isSelect is set before initBaseItemBean because that
     * reads it.
     */
    override fun onReceiveEvent(event: BaseSelectItemBean) {
        // 1. 判断是否事件是自己发出来的
        if (tag == event.curerntTag) {
            // 2. true当前正在排序
            isSelect = true
            sortUpSelect = event.sortUpSelect
            sortDownSelect = event.sortDownSelect
        } else {
            isSelect = false
            sortUpSelect = false
            sortDownSelect = false
        }

        // The bean is rebuilt from the flags just set, because updateIcons reads the bean rather
        // than the fields.
        sortItemBean = initBaseItemBean()
        updateIcons(event.curerntTag)
    }

    private fun updateIcons(mSelectTag: Any?) {
        if (sortItemBean == null) return
        // Only a selected item writes the event's tag into the shared static. Unselected items
        // leave it as it is.
        if (sortItemBean!!.isSelect) BaseSelectEventItemView.boundObject = mSelectTag
        //1 判断是否被选
        //2 如果当前选
        if (sortItemBean!!.isSelect && sortItemBean!!.sortUpSelect) {
            // For example, a selected item with sortUpSelect gets selectIconSortHigh. If it is
            // unselected or set to descending, it gets the gray high arrow.
            image_sort_up?.image = selectIconSortHigh
        } else {
            image_sort_up?.image = content.resources.getDrawable(R.drawable.market_icon_sort_high_gray)
        }

        if (sortItemBean!!.isSelect && sortItemBean!!.sortDownSelect) {
            image_sort_down?.image = selectIconSortLow
        } else {
            image_sort_down?.image = content.resources.getDrawable(R.drawable.market_icon_sort_low_gray)
        }
    }


    /**
     * A reset (newBean) takes its flags from constants, so the sort popups' reset clears the
     * selection; a first bean and a reused one take isSelect() and the sort fields. selectText must
     * be a String or null, or the cast throws ClassCastException.
     */
    override fun initBaseItemBean(newBean: Boolean): SortItemBean? {
        if (sortItemBean == null || newBean) {
            sortItemBean = SortItemBean(tag, groupId, isSelect && !newBean, false, selectText as String?, sortUpSelect && !newBean, sortDownSelect && !newBean, null)
        } else {
            sortItemBean!!.curerntTag = tag
            sortItemBean!!.groupId = groupId
            sortItemBean!!.isSelect = isSelect
            sortItemBean!!.canMultSelect = false
            sortItemBean!!.value = selectText as String?
            sortItemBean!!.sortUpSelect = sortUpSelect
            sortItemBean!!.sortDownSelect = sortDownSelect
        }

        // Both branches assign sortItemBean, so the result is never null.
        return sortItemBean!!
    }

    /**
     * With no arguments it selects the item with no direction, and setCurrentSelect(sortDownSelect
     * = true) selects descending. registerBus runs before the post.
     */
    fun setCurrentSelect(sortUpSelect: Boolean = false, sortDownSelect: Boolean = false) {
        isSelect = true
        registerBus()
        this.sortUpSelect = sortUpSelect
        this.sortDownSelect = sortDownSelect
        Bus.post(initBaseItemBean()!!)
    }

    override fun onBindItem(baseItemBean: SortItemBean?) {
        sortItemBean = baseItemBean
        // A null bean throws NullPointerException at the !!.
        isSelect = baseItemBean!!.isSelect
        selectText = baseItemBean.value
        sortUpSelect = baseItemBean.sortUpSelect
        sortDownSelect = baseItemBean.sortDownSelect
    }

    fun setSelectIconSortHigh(drawableId: Int) {
        // Takes a drawable resource ID. The icon is used from the next updateIcons call onward.
        selectIconSortHigh = resources.getDrawable(drawableId)
    }

    fun setSelectIconSortLow(drawableId: Int) {
        selectIconSortLow = resources.getDrawable(drawableId)
    }

    override fun updateItemView(baseItemBean: SortItemBean?): BaseCommonItemView<SortItemBean> {
        bindItemBean(baseItemBean)
        // The argument matters only when this item is selected, in which case it is written back
        // to boundObject unchanged.
        updateIcons(BaseSelectEventItemView.boundObject)
        updateSelectText()
        return this
    }

    private fun updateSelectText() {
        // A null selectText leaves the current label in place.
        selectText?.let { tv_key?.text = it }
    }

    override fun parseAttrs(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SortItemView)
        selectText = typedArray.getText(R.styleable.SortItemView_selectTextValue)

        selectIconSortLow = typedArray.getDrawable(R.styleable.SortItemView_selectIconSortLow)
        selectIconSortHigh = typedArray.getDrawable(R.styleable.SortItemView_selectIconSortHigh)
        typedArray.recycle()

        // When an attribute is missing, the built-in orange icons are used as the selected
        // defaults.
        if (selectIconSortLow == null) {
            selectIconSortLow = resources.getDrawable(R.drawable.market_icon_sort_low_orange)
        }

        if (selectIconSortHigh == null) {
            selectIconSortHigh = resources.getDrawable(R.drawable.market_icon_sort_high_orange)
        }
    }

    private fun bindViews(view: View) {
        tv_key = view.findViewById<TextView>(R.id.tv_key)
        image_sort_up = view.findViewById<ImageView>(R.id.image_sort_up)
        image_sort_down = view.findViewById<ImageView>(R.id.image_sort_down)
        orderRoot = view.findViewById(R.id.order_root)

    }

    /**
     * Set only in bindViews. Reading it before getLeftView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var  orderRoot : RelativeLayout


}
