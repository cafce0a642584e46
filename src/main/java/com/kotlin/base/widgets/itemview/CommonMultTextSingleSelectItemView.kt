/*
 * Implements a list row with a title, an optional subtitle and a right-hand control: either a
 * check image for single selection within a group, or a switch. In select mode, a click or
 * setCurrentSelect(true) posts the row's CommonMultTextItemBean on Bus. Every registered row with
 * the same groupId receives it in onReceiveEvent, marks itself selected only if its tag matches,
 * records that tag in the companion's selectTag, and shows or hides its image. selectTag is one
 * value shared by every instance of the class, not one per group. In switch mode the switch
 * mirrors isSelect and forwards changes to switchCheckedChangeListener.
 */
package com.kotlin.base.widgets.itemview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.data.protocol.itembean.BaseSelectItemBean
import com.kotlin.base.data.protocol.itembean.CommonMultTextItemBean
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DisplayUtils
import com.suke.widget.SwitchButton
import kotlin.jvm.JvmOverloads

open class CommonMultTextSingleSelectItemView @JvmOverloads constructor(mContext: Context,  attrs: AttributeSet, defStyleAttr: Int = 0) : BaseSelectEventItemView<CommonMultTextItemBean>(mContext, attrs, defStyleAttr) {

    companion object {
        /**
         * Tag of the most recently selected row. Because it lives in the companion object, rows in
         * different groups overwrite each other's value.
         */
        private var selectTag: Any? = null

        fun getBoundObject(): Any? {
            return selectTag
        }

        fun setBoundObject(tag: Any?) {
            selectTag = tag
        }
    }

    var commonMultTextItemBean: CommonMultTextItemBean? = null
    var mOnBaseItemViewClickLinster: OnItemViewClickListener<CommonMultTextItemBean>? = null
    var switchCheckedChangeListener: SwitchButton.OnCheckedChangeListener? = null
    var mSwitchButton: SwitchButton? = null
    var tv_name: TextView? = null
    var tv_desc: TextView? = null
    var selectImage: Drawable? = null
    var multSelectViceTitle: CharSequence? = null
    var multSelectViceMustLines: Int? = null
    var multSelectTitle: CharSequence? = null
    var image_select: ImageView? = null


    /**
     * if this item view state is select, then set other  item view  state  un select
     */
    private var showSelect: Boolean = false


    /**
     * show switch button
     */
    private var showSwich: Boolean = false

    override fun initLayout(paramsLeft: ViewGroup.LayoutParams?, paramsRight:
    ViewGroup.LayoutParams?, method: (paramsLeft: ViewGroup.LayoutParams?,
                                      paramsRight: ViewGroup.LayoutParams?) -> Unit) {
        // Deferred with post so that measuredWidth is known when createContentLayoutParams
        // subtracts the right-hand width; the click listener is bound in the same runnable, after
        // the layout params are applied.
        post {
            method(createContentLayoutParams(),
                    createWrapLayoutParams())
            bindClickListener()
        }
    }

    override fun parseAttrs(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonMultTextSingleSelectItemView)
        multSelectViceTitle = typedArray.getText(R.styleable.CommonMultTextSingleSelectItemView_multSelectViceTitle)
        // Defaults to -1, which means getLeftView applies no maxLines limit; after this line the
        // value is never null.
        multSelectViceMustLines = typedArray.getInt(R.styleable.CommonMultTextSingleSelectItemView_multSelectViceMustLines, -1);
        multSelectTitle = typedArray.getText(R.styleable.CommonMultTextSingleSelectItemView_multSelectTitle)
        showSelect = typedArray.getBoolean(R.styleable.CommonMultTextSingleSelectItemView_isShowSelect, false)
        showSwich = typedArray.getBoolean(R.styleable.CommonMultTextSingleSelectItemView_isShowSwich, false)
        isSelect = typedArray.getBoolean(R.styleable.CommonMultTextSingleSelectItemView_isCurrentSelect, false)
        selectImage = typedArray.getDrawable(R.styleable.CommonMultTextSingleSelectItemView_selectImage)
        typedArray.recycle()
    }


    override fun getLeftView(): View? {
        @SuppressLint("InflateParams") val lefeRootView = View.inflate(context, R.layout.layout_mult_select_text_left, null)
        tv_name = lefeRootView.findViewById(R.id.tv_name)
        tv_desc = lefeRootView.findViewById(R.id.tv_desc)
        // Any value other than -1 becomes tv_desc.maxLines; the elvis return only matters if the
        // field was left null.
        when(multSelectViceMustLines){
            -1 ->{

            }else ->{
                tv_desc?.maxLines = multSelectViceMustLines ?: return lefeRootView
            }
        }
        return lefeRootView
    }

    override fun getRightView(): View? {
        @SuppressLint("InflateParams")
        val rightRootView = View.inflate(context, R.layout.layout_mult_select_text_right, null)
        image_select = rightRootView.findViewById(R.id.image_select)
        mSwitchButton = rightRootView.findViewById(R.id.switch_button)
        // Without a selectImage attribute, the ImageView keeps whatever the inflated layout gives
        // it.
        if (selectImage != null) {
            image_select?.setImageDrawable(selectImage)
        }

        return rightRootView
    }

    /**
     * create label view the layout params
     */
    fun createContentLayoutParams(): RelativeLayout.LayoutParams? {
        val paramWidth: Int
        // Switch mode wins when both flags are set. Example: with measuredWidth 1000 and dp_42
        // resolving to 126 px, a select-mode label is 874 px wide; with neither flag the label
        // wraps its content.
        when {
            showSwich -> {
                // show switch button, the right view to lift layout offset switch button width
                val rihgtViewWidth = DisplayUtils.getDimensionResPixels(R.dimen.dp_82)
                paramWidth = measuredWidth - rihgtViewWidth
            }
            showSelect -> {
                val rihgtViewWidth = DisplayUtils.getDimensionResPixels(R.dimen.dp_42)
                paramWidth = measuredWidth - rihgtViewWidth
            }
            else -> {
                paramWidth = RelativeLayout.LayoutParams.WRAP_CONTENT
            }
        }
        return RelativeLayout.LayoutParams(paramWidth, RelativeLayout.LayoutParams.WRAP_CONTENT)

    }

    private fun bindClickListener() {
        // Only select mode makes the whole row clickable; changing isShowSelect after the posted
        // runnable has run does not add or remove this listener.
        if (showSelect) {
            setOnClickListener {
                onItemClick(it)
            }
        }
    }

    /**
     * on item select click
     */
    private fun onItemClick(view: View) {
        // A set listener replaces the bus broadcast entirely, so this click does not update the
        // group unless the listener does so itself.
        if (mOnBaseItemViewClickLinster != null) {
            mOnBaseItemViewClickLinster!!.onItemViewClick(this, commonMultTextItemBean)
            return
        }
        Bus.post(initBaseItemBean()!!)
    }


    override fun onReceiveEvent(event: BaseSelectItemBean) {

        // Events of other bean types or other groups are ignored. The order matters: syncSelect
        // decides this row's isSelect, saveSelect then stores the event's tag only when this row
        // matched, and updateSelectState checks both.
        if (event is CommonMultTextItemBean && groupId == event.groupId) {
            syncSelect(event)
            saveSelect( (event).curerntTag)
            updateSelectState()
        }
    }

    /**
     * Sync current item view select state
     */
    fun syncSelect(event: CommonMultTextItemBean?) {
        if (commonMultTextItemBean != null) {
            // Example: rows tagged A and B receive an event with curerntTag B, so A's bean becomes
            // unselected and B's selected. Does nothing before a bean exists.
            commonMultTextItemBean!!.isSelect = tag == event?.curerntTag
        }
    }

    /**
     * save current select state, the coalence is other item view
     * syncSelect state and selectTag equals current tag
     */
    fun saveSelect(mSelectTag: Any? = tag) {
        // Requires a bound bean and throws otherwise; an unselected row leaves selectTag
        // untouched, so it cannot clear another row's selection.
        if (commonMultTextItemBean!!.isSelect)
            selectTag = mSelectTag
    }


    override fun initBaseItemBean(newBean: Boolean): CommonMultTextItemBean? {
        // Refreshes the existing bean in place unless newBean is true or no bean exists, so
        // holders of that reference see the new values. canMultSelect is always false, and a new
        // bean gets null as its fourth argument.
        if (commonMultTextItemBean != null && !newBean) {
            commonMultTextItemBean?.curerntTag = tag
            commonMultTextItemBean?.groupId = groupId
            commonMultTextItemBean?.isSelect = isSelect
            commonMultTextItemBean?.canMultSelect = false
            commonMultTextItemBean?.multSelectTitle = multSelectTitle
            commonMultTextItemBean?.multSelectViceTitle = multSelectViceTitle
            commonMultTextItemBean?.showBottomLine = showBottomLine
        } else {
            commonMultTextItemBean = CommonMultTextItemBean(tag, groupId, isSelect,
                    null, false, multSelectTitle, multSelectViceTitle, showBottomLine)

        }
        return commonMultTextItemBean!!
    }


    /**
     * check current item if is selected
     */
    private fun updateSelectState() {

        // Select mode takes precedence; switch handling runs only when showSelect is false.
        when {
            showSelect -> {
                // Both checks are needed: a bean marked selected whose tag differs from the shared
                // selectTag is shown as unselected, and its flag is cleared.
                if (commonMultTextItemBean!!.isSelect && selectTag == tag) {
                    image_select?.setVisibleOrGone(true)
                } else {
                    image_select?.setVisibleOrGone(false)
                    commonMultTextItemBean!!.isSelect = false
                }

            }

            showSwich -> {
                mSwitchButton?.setVisibleOrGone(true)
                mSwitchButton?.setOnCheckedChangeListener { view, isChecked ->
                    onSwitchChanged(view,isChecked)
                }
                syncSwitch(mSwitchButton, isSelect)
            }
        }
    }

   private fun onSwitchChanged(view:SwitchButton,isChecked:Boolean){
        // Keeps isSelect in step with the user's toggle, so later initBaseItemBean and
        // setCurrentSelect calls read the switch's state.
        isSelect = isChecked
        switchCheckedChangeListener?.onCheckedChanged(view,isChecked)

    }


    fun createWrapLayoutParams(): RelativeLayout.LayoutParams? {
        return RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     *  set item view select state
     */
    fun setCurrentSelect(select: Boolean? = true) {
        // A null argument is a no-op.
        select ?: return
        isSelect = select
        if (showSelect) {
            // Deselecting updates only this row: the bean takes isSelect false and the image is
            // hidden, with no bus event, so selectTag keeps its value.
            if (!select) {
                initBaseItemBean()
                updateSelectState()
                return
            }
            // Registered before posting so this row also receives its own event and goes through
            // the same onReceiveEvent path as its siblings.
            registerBus()
            val eventItemBean = initBaseItemBean()!!
            Bus.post(eventItemBean)
            return
        }

        if (showSwich) {
            syncSwitch(mSwitchButton, isSelect)
        }
    }

    override fun onBindItem(baseItemBean: CommonMultTextItemBean?) {
        this.commonMultTextItemBean = baseItemBean
        // Requires a non-null item, because the !! throws on null before the titles are copied.
        isSelect = baseItemBean?.isSelect!!
        multSelectTitle = baseItemBean?.multSelectTitle
        multSelectViceTitle = baseItemBean?.multSelectViceTitle
    }

    override fun updateItemView(item: CommonMultTextItemBean?): BaseCommonItemView<CommonMultTextItemBean> {
        // saveSelect runs before updateSelectState, so a bean bound as selected first stores this
        // row's tag and then passes the selectTag == tag check.
        bindItemBean(item)
        // update content
        updateTexts()
        //save select state
        saveSelect()
        //update select or swich button state
        updateSelectState()

        return this
    }

    /**
     * update title and vice title text
     */
    private fun updateTexts() {
        if (multSelectTitle != null) {
            tv_name?.text = multSelectTitle
        }

        // A null subtitle hides tv_desc, while a null title leaves tv_name's previous text in
        // place.
        tv_desc?.setVisibleOrGone(multSelectViceTitle != null)

        if (multSelectViceTitle != null) {
            tv_desc?.text = multSelectViceTitle
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only select-mode rows are registered on the bus here.
        if (showSelect)
            registerBus()
    }

    /**
     * Click binding, layout width, attach and select-state logic each read this when they run, so
     * set it before the row is laid out and attached.
     */
    var isShowSelect: Boolean
        get() = showSelect
        set(value) {
            showSelect = value
        }

    var isShowSwich: Boolean
        get() = showSwich
        set(value) {
            showSwich = value
        }


}
