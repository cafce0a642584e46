/*
 * Shows one selectable row, single- or multi-select, with key, sub, center and "more" text, an
 * optional edit box and a check icon, all mirrored into a SelcectItemBean. getLeftView must run
 * first, because it inflates the layout, fills the view fields and wires the click listeners;
 * until then every view field is null. A click either goes to an item listener or posts the
 * rebuilt bean on Bus. Other items get that bean through onReceiveEvent, which updates their
 * isSelect flag and the selection store shared by every item, then redraws their icon.
 * updateItemView binds a bean, refreshes each sub-view, records the selection in the store and
 * redraws the icon.
 */
package com.kotlin.base.widgets.itemview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.data.protocol.itembean.BaseSelectItemBean
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.ext.createStyledSpannable
import com.kotlin.base.ext.setDrawables
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DisplayUtils

class CommonMultSelectItemView @JvmOverloads constructor(
     mContext: Context,
     attrs: AttributeSet,
    defStyleAttr : Int = 0): BaseSelectEventItemView<SelcectItemBean>(mContext, attrs, defStyleAttr) {


    /**
     * Drawn on the left of tv_key by updateKeyText and copied into the bean; the setter only
     * stores it and redraws nothing.
     */
    private var mSelectLeftIcon: Drawable? = null
    fun getSelectLeftIcon() = mSelectLeftIcon
    fun setSelectLeftIcon(selectLeftIcon: Drawable?) {
        mSelectLeftIcon = selectLeftIcon
    }
    private var mSelectRightIcon: Drawable? = null
    fun getSelectRightIcon() = mSelectRightIcon
    fun setSelectRightIcon(selectRightIcon: Drawable?) {
        mSelectRightIcon = selectRightIcon
    }
    /**
     * Chooses between per-group tag flags and the single bound object in the selection store, and
     * whether a click toggles isSelect.
     */
    var canMultSelect = false
    /**
     * When false, updateCheckViews hides both check views even if an image is set.
     */
    var showSelectModel = true
    private var mSelectText: CharSequence? = null
    /**
     * initBaseItemBean casts this with as String?, so it must hold a String or null when a bean is
     * built.
     */
    var selectText: CharSequence?
        get() = mSelectText
        set(value) {
            mSelectText = value
        }
    var moreText: CharSequence? = null
    private var mCenterText: CharSequence? = null

    var centerText: CharSequence?
        get() = mCenterText
        set(value) {mCenterText = value}

    var centerTextView: TextView? = null
    var viceText: CharSequence? = null
    //多选或者单选选择框
    var image_check_mulit : TextView? = null
        get() = field

    var image_check_singe : TextView? = null
        get() = field

    var tv_key: TextView? = null
        get() = field

    var viceTextView: TextView? = null

    var more_Text: TextView? = null
        get() = field

    var more_Edit: EditText? = null
        get() = field

    /**
     * Attached to more_Text only if it is already set when initListeners runs.
     */
    private var moreTextViewLinister:View.OnClickListener? = null
    private var selectBean: SelcectItemBean? = null
    /**
     * When set, a click goes to this listener and nothing is posted on Bus.
     */
    private var mOnBaseItemViewClickLinster: OnItemViewClickListener<SelcectItemBean>? = null
    //允许多选的对号显示图标
    var multImage : Drawable? = null
        get() = field
        set(value) {
            field = value
        }
    //非允许多选的单选图标
    var singeImage: Drawable? = null
        get() = field
        set(value) {
            field= value
        }

    fun getTvKey():TextView? = tv_key
    fun getMoreTextView():TextView? = more_Text
    fun getMoreEdit():EditText? = more_Edit

    /**
     * If more_Edit is not inflated yet, this returns the four-letter text "null", because toString
     * is called on a null Editable.
     */
    fun getMoreEditText():String = more_Edit?.text.toString()

    fun getSelcectItemBean():SelcectItemBean? = selectBean

    fun setSelcectItemBean(bean: SelcectItemBean?) {
        selectBean = bean
    }

    fun getMOnBaseItemViewClickLinster():OnItemViewClickListener<SelcectItemBean>? =  mOnBaseItemViewClickLinster

    fun setMOnBaseItemViewClickLinster(listener: OnItemViewClickListener<SelcectItemBean>?) {
        this.mOnBaseItemViewClickLinster = listener
    }

    fun getMMoreViewOnClickListener(): View.OnClickListener? {
        return moreTextViewLinister
    }

    fun setMMoreViewOnClickListener(onClickListener: View.OnClickListener?) {
        this.moreTextViewLinister = onClickListener
    }

    fun setSingImage(m: Drawable?){
        singeImage = m
    }

    /**
     * The interceptor is asked first and can stop all handling. With a listener, multi-select
     * flips isSelect and rebuilds the bean before the listener sees it, while single-select passes
     * the bean unchanged. Without a listener, multi-select toggles and posts, and single-select
     * posts the current bean.
     */
    private fun handleItemClick() {
        if (mOnBaseItemInterceptEvent.intercept(this, selectBean))
            return
        if (mOnBaseItemViewClickLinster != null) {
            if (canMultSelect) {
                isSelect = !isSelect
                initBaseItemBean()
            }
            mOnBaseItemViewClickLinster?.onItemViewClick(this, selectBean)
            return
        } else if (canMultSelect) {
            toggleAndPost()
            return
        }
        postBean()
    }

    private fun updateCenterText(){
        centerTextView?.setVisibleOrGone(centerText != null)
        centerText?.let {
            centerTextView?.setText(it)
        }
    }

    private fun updateKeyText() {
        selectText?.let {
            tv_key?.text = it
        }
        // Runs even when selectText is null; a null icon clears that side of tv_key.
        tv_key?.setCompoundDrawablesWithIntrinsicBounds(mSelectLeftIcon, null, mSelectRightIcon, null)
    }

    private fun updateViceText() {
        viceTextView?.setVisibleOrGone(viceText != null)
        viceText?.let {
            viceTextView?.setText(it.toString())
        }
    }

    private fun updateCheckViews() {
        // Each check view shows only if its image is set, so if both images are set, both views
        // are visible.
        if (showSelectModel) {
            image_check_mulit?.setVisibleOrGone(multImage !=null)
            image_check_singe?.setVisibleOrGone(singeImage !=null)
        }else{
            image_check_mulit?.setVisibleOrGone(false)
            image_check_singe?.setVisibleOrGone(false)
        }
    }

    private fun updateMoreText() {
        // Reads moreText from the bean, not from the field, so the view stays hidden while
        // selectBean is null.
        more_Text?.setVisibleOrGone(selectBean?.moreText != null)
        selectBean?.moreText?.let {
            more_Text?.setText(it)
        }
    }

    /**
     * A check shows only when the bean flag and the selection store agree; otherwise the bean's
     * isSelect is forced to false, so the store wins. multImage takes priority over singeImage,
     * and with neither set nothing changes. Example: a single-select item whose tag is "A", while
     * the store has "B" bound, turns its bean to unselected and clears its icon. If an image is
     * set and selectBean is null, the !! throws. apply returns this view to updateItemView.
     */
    private fun updateCheckIcons() =
        apply {
            if (multImage !=null) {
                if (selectBean!!.isSelect && currentIsSelect()) {
                    image_check_mulit?.setDrawables(multImage ?: content.resources.getDrawable(R.drawable.box_orange_selected))
                } else {
                    selectBean!!.isSelect =false
                    image_check_mulit?.setDrawables(content.resources.getDrawable(R.drawable.checkbox_default_normal))
                }

            } else  if (singeImage !=null) {
                if (selectBean!!.isSelect && currentIsSelect()) {
                    image_check_singe?.setDrawables(singeImage ?: content.resources.getDrawable(R.drawable.select_orange))
                } else {
                    selectBean!!.isSelect =false
                    image_check_singe?.setDrawables(null)
                }
            }
        }

    private fun currentIsSelect(): Boolean {
        // Multi-select reads a per-group, per-tag flag. Single-select compares this tag with the
        // one object bound in the store, shared by all single-select items. groupId and curerntTag
        // are looked up by their string form, as they are stored.
        return if (canMultSelect) BaseSelectEventItemView.selectionStore.isTagSelected(selectBean?.groupId?.toString(), selectBean?.curerntTag?.toString())
        else BaseSelectEventItemView.selectionStore.boundObject == (selectBean?.curerntTag ?: null) }

    /**
     * Single-select sets each item's flag to whether its View tag equals the event tag, so one
     * post deselects every other item. Multi-select only copies the event's flag into the item
     * with the matching tag. Example: after an event for tag 2, the single-select item with tag 1
     * becomes unselected.
     */
    fun updateSelectState(event: BaseSelectItemBean?) {
        if (!canMultSelect) selectBean!!.isSelect = tag == event?.curerntTag
        else if (tag == event?.curerntTag) {
            selectBean!!.isSelect = event?.isSelect!!
        }
    }

    /**
     * Builds the bean from the view fields, or overwrites the existing bean in place so holders of
     * that reference see the new values. newBean = true forces a fresh object. The bean's value
     * field holds selectText.
     */
    override fun initBaseItemBean(newBean: Boolean): SelcectItemBean? {
        if (selectBean == null || newBean) {
            selectBean = SelcectItemBean(
                tag, groupId, isSelect, canMultSelect, selectText as String?,
                moreText  = moreText as String?,selectLeftIcon = mSelectLeftIcon,selectRightIcon =
                    mSelectRightIcon,showBottomLine = showBottomLine,centerText = centerText as String?,viceText = viceText as String?
            )
        } else {
            with(selectBean!!) {
                curerntTag = tag
                groupId = this@CommonMultSelectItemView.groupId
                isSelect = this@CommonMultSelectItemView.isSelect
                canMultSelect = this@CommonMultSelectItemView.canMultSelect
                value = selectText as String?
                moreText  = this@CommonMultSelectItemView.moreText as String?
                viceText  = this@CommonMultSelectItemView.viceText as String?
                centerText  = this@CommonMultSelectItemView.centerText as String?
                selectLeftIcon = mSelectLeftIcon
                selectRightIcon = mSelectRightIcon
                showBottomLine = this@CommonMultSelectItemView.showBottomLine
            }
        }
        return selectBean!!
    }

    /**
     * The more click is wired only if a handler is set at this point; setting one later does not
     * attach it.
     */
    open fun initListeners(){
        initClick()
        val handler = moreTextViewLinister
        if (handler != null) {
            more_Text?.setOnClickListener { handleMoreClick(it) }
        }
    }

    /**
     * 确认选中状态
     */
    fun syncTagSelect(mSelectTag:Any? = tag) {
        // The argument is used only in single-select, and only while the bean is selected, so a
        // deselected item never clears boundObject. Multi-select always keys the entry by this
        // view's own tag and group, and writes true or false.
        if (!canMultSelect) {
            if (selectBean!!.isSelect) BaseSelectEventItemView.selectionStore.boundObject = mSelectTag
        } else {
            BaseSelectEventItemView.selectionStore.putSelection(
                groupId?.toString(),
                tag?.toString(),
                selectBean!!.isSelect
            )
        }
    }

    /**
     * 多选下切换选中状态并传出数据
     */
    protected fun toggleAndPost() {
        // The toggle must come first, because initBaseItemBean copies isSelect into the bean.
        isSelect = !isSelect
        Bus.post(initBaseItemBean()!!)
    }

    /**
     * 单项选中时传出数据
     */
    protected  fun postBean() {
        Bus.post(initBaseItemBean()!!)
    }

    /**
     * 设置左侧和右侧图标通用方法
     */
    fun setCompoundIcons(leftDrawable: Drawable?, rightDrawable: Drawable?) {
        // The left icon is scaled to this height and keeps its aspect ratio. Example: with a
        // 100×40 minimum size and a 150 px target, the width is 150/40×100 = 375 and the height is
        // 150. An icon with zero minimum height keeps its natural size.
        val targetHeight = DisplayUtils.getDimensionResPixels(R.dimen.dp_50)
        leftDrawable?.let { drawable ->
            val scaledWidth = if (drawable.minimumHeight != 0)
                (targetHeight.toFloat() / drawable.minimumHeight * drawable.minimumWidth).toInt()
            else drawable.minimumWidth
            val scaledHeight = if (drawable.minimumHeight != 0) targetHeight else drawable.minimumHeight
            drawable.setBounds(0, 0, scaledWidth, scaledHeight)
        }

        rightDrawable?.let { drawable ->
            // 右侧 drawable 保持自然大小
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        }

        // Applied to more_Text, not to tv_key.
        more_Text?.setDrawables(leftDrawable, null, rightDrawable, null)
    }

    fun setMoreEditState(isShow:Boolean,hit:String? = null){
        more_Edit?.setVisibleOrGone(isShow)
        // The hint is set even while the edit box is hidden, and null clears it.
        more_Edit?.hint = hit
    }

    fun highlightText(text: String, first: String){
        // If first is absent, start is 0 and the whole text is styled. Example: for "Total 12"
        // with first "12", the span covers indices 6 to 8.
        val start = if (text.indexOf(first) >= 0 ){
            text.indexOf(first)
        }else 0
        val end = text.length
        val spannable = text.createStyledSpannable(
            R.dimen.theme_dimes_text_general_14sp,
            Color.parseColor("#B5B5B5"),
            start,
            end
        )
        // Replaces whatever selectText had put into tv_key.
        tv_key?.text = spannable
    }

    /**
     * The !! throws on a null bean. tag, groupId and isSelect are not copied here. The copied
     * fields are what initBaseItemBean writes back later.
     */
    override fun onBindItem(selcectItemBean: SelcectItemBean?) {
        super.onBindItem(selcectItemBean)
        selectBean = selcectItemBean
        canMultSelect = selcectItemBean?.canMultSelect!!
        mSelectText = selcectItemBean?.value
        moreText = selcectItemBean?.moreText
        mSelectLeftIcon = selcectItemBean?.selectLeftIcon
        mSelectRightIcon = selcectItemBean?.selectRightIcon
        mCenterText = selcectItemBean?.centerText
        viceText = selcectItemBean?.viceText
    }

    /**
     * bindItemBean runs first so every step below reads the new values. syncTagSelect writes the
     * bean's own flag into the store before updateCheckIcons reads it, so the icon follows this
     * bean.
     */
    override fun updateItemView(selcectItemBean: SelcectItemBean?): BaseCommonItemView<SelcectItemBean> {
        bindItemBean(selcectItemBean)
        updateMoreText()
        updateCheckViews()
        updateKeyText()
        updateViceText()
        updateCenterText()
        syncTagSelect()
        return updateCheckIcons()
    }

    override fun parseAttrs(attrs: AttributeSet?) {
        // recycle must come after every read. The right icon and the center text are not read from
        // XML.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonMultSelectItemView)
        isSelect = typedArray.getBoolean(R.styleable.CommonMultSelectItemView_isSelect, false)
        canMultSelect = typedArray.getBoolean(R.styleable.CommonMultSelectItemView_canMultSelect, false)
        showSelectModel = typedArray.getBoolean(R.styleable.CommonMultSelectItemView_showSelectModel, true)
        selectText = typedArray.getText(R.styleable.CommonMultSelectItemView_selectText)
        viceText = typedArray.getText(R.styleable.CommonMultSelectItemView_viceText)
        multImage = typedArray.getDrawable(R.styleable.CommonMultSelectItemView_multImage)
        singeImage = typedArray.getDrawable(R.styleable.CommonMultSelectItemView_singeImage)
        mSelectLeftIcon = typedArray.getDrawable(R.styleable.CommonMultSelectItemView_selectLeftIcon)
        moreText = typedArray.getText(R.styleable.CommonMultSelectItemView_moreText)
        typedArray.recycle()
    }

    override fun getLeftView(): View? {
        // The layout is inflated with no parent. initListeners must run after the lookups, because
        // it attaches a listener to more_Text.
        val leftView = View.inflate(context, R.layout.layout_select_item_view_left, null)
        image_check_mulit = leftView.findViewById(R.id.image_check_mulit)
        image_check_singe = leftView.findViewById(R.id.image_check_singe)
        tv_key = leftView.findViewById(R.id.tv_key)
        viceTextView = leftView.findViewById(R.id.tv_sub_key)
        more_Text = leftView.findViewById(R.id.more_Text)
        more_Edit = leftView.findViewById(R.id.more_Edit)
        centerTextView = leftView.findViewById(R.id.CenterText)
        initListeners()
        return leftView
    }

    /**
     * The order matters: update the flag, record it in the store under the event's tag, then
     * redraw.
     */
    override fun onReceiveEvent(event: BaseSelectItemBean) {
        updateSelectState(event)
        syncTagSelect(event.curerntTag)
        updateCheckIcons()
    }

    fun setCurrentSelect(select:Boolean = true){
        isSelect = select
        registerBus()
        // Other items react to this post through onReceiveEvent.
        Bus.post(initBaseItemBean()!!)
    }

    override fun getRightView(): View? {
        return null
    }

    fun setLableDrawable(drawable: Drawable?) {
        // The is-check also works as a null check. A null drawable clears every compound drawable
        // on tv_key, including the select icons.
        if (drawable is Drawable) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            getTvKey()?.setDrawables(null, null, drawable, null)
            getTvKey()?.setCompoundDrawablePadding(DisplayUtils.getDimensionPixels(context,R.dimen.dp_8))
        }else{
            getTvKey()?.setDrawables(null, null, null, null)
        }
    }

    fun setLableColor(color:Int){
        getTvKey()?.setTextColor(color)
    }

    fun setMoreDrawable(rightDrawable: Drawable){
        rightDrawable.setBounds(0, 0, rightDrawable.minimumWidth, rightDrawable.minimumHeight)
        more_Text?.setDrawables(null, null, rightDrawable, null)
    }

    fun setMoreEditMaxLenth(len:Int){
        // Replaces any filters already set on the edit box.
        more_Edit?.filters = arrayOf(InputFilter.LengthFilter(len))
    }

    fun setMultImageRes(resId: Int) {
        multImage = resources.getDrawable(resId)
        // updateCheckIcons needs a non-null selectBean here.
        updateCheckIcons()
    }

    private fun handleMoreClick(it: View) {
        // The listener receives this whole item view, not the clicked more_Text.
        moreTextViewLinister?.onClick(this)
    }

    protected open fun initClick() {
        // Overriding this replaces handleItemClick as the row's click handler.
        setOnClickListener { handleItemClick() }
    }
}
