/*
 * Shows print-rule rows in a RecyclerView, turning each SimpleListItem into a SelcectItemBean that
 * a CommonMultSelectItemView renders. createItemBean copies the model fields into the bean.
 * onBindViewHolder then sets behaviour by the model's id and type: editable store fields, a remote
 * logo, arrow or edit icons, and explain dialogs. Last, updateView applies the bean. Text typed
 * into the first four rows is written back to the model through ContentTextWatcher. Row clicks and
 * more-text taps reach clickListener, while updateSelection and updateBeanByKey find rows by
 * curerntTag, which holds the model id as a string.
 */
package com.kotlin.settingcenter.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.utils.GlideUtils
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener
import com.kotlin.settingcenter.R
import com.kotlin.settingcenter.ui.setting.print.FractionOfPiecesTipDialog
import com.kotlin.settingcenter.ui.setting.print.NumberOfPiecesTipDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 打印规则adapter
 */
class PrintItemChooseAdapter(
    context: Context, private var type: Int?, var templateType: Int?
) : BaseItemRecycViewAdaper<SelcectItemBean, BaseSelectEventItemView<SelcectItemBean>, SimpleListItem, PrintItemChooseAdapter.ViewHolder>(
    context
) {
    /**
     * Both dialogs are null until their explain label is first tapped, and are then reused for
     * later taps.
     */
    var numberOfPiecesDialog: NumberOfPiecesTipDialog? = null
    var fractionOfPiecesDialog: FractionOfPiecesTipDialog? = null

    /**
     * If obtainItemView returns null, the bean stays null and the final bean!! throws. A
     * non-numeric selectLeftIcon makes toInt throw, because the string is used directly as a
     * drawable resource id.
     */
    override fun createItemBean(layoutPosition: Int, model: SimpleListItem): SelcectItemBean {
        var bean: SelcectItemBean? =
            obtainItemView()?.run { initBaseItemBean(true) }
        bean?.data = model
        // curerntTag holds the id as text; updateSelection and updateBeanByKey look up rows by
        // this tag.
        bean?.curerntTag = model.id.toString()
        bean?.groupId = model.type.toString()
        bean?.value = model.value.toString()
        bean?.subValue = model.subValue
        bean?.moreText = model.moreText
        bean?.viceText = model.viceText
        model.editText?.let {
            bean?.centerText = model.editText.toString()
        }
        model.selectLeftIcon?.let {
            val resID = it.toInt()
            bean?.selectLeftIcon = BaseApplication.context.resources.getDrawable(resID)
        }
        bean?.isSelect = model.select
        return bean!!
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position parameter is replaced by the holder's current adapter position, so the
        // listeners and watcher below capture that value.
        val position = holder.adapterPosition
        super.onBindViewHolder(holder, position)
        val bean = items[position]
        val iemView = holder.itemView.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView)

        var isFistItem = false
        var isLastItem = false
        // Because this is an else-if, a list with one row treats that row as first only, so it
        // gets background type 1 and a bottom line.
        if (position == 0) {
            isFistItem = true
        } else if (position == items.size - 1) {
            isLastItem = true
        }
        val itemData = bean.data as SimpleListItem

        // Type 1 rows get an editable more-field with its own hint and max length, for example 200
        // characters for storeAddress and 30 for the others.
        if (itemData.type == 1) {
            when (itemData.id) {
                "storeName" -> {
                    iemView.setMoreEditState(true, "请输入店名")
                    iemView.setMoreEditMaxLenth(30)
                }

                "storeMobile" -> {
                    iemView.setMoreEditState(true, "请输入店铺电话")
                    iemView.setMoreEditMaxLenth(30)
                }

                "storeAddress" -> {
                    iemView.setMoreEditState(true, "请输入店铺地址")
                    iemView.setMoreEditMaxLenth(200)
                }

                "companyLOGO" -> {
                    iemView.setMoreEditState(false)
                    iemView.setMoreEditMaxLenth(30)
                    // Content starting with "http" is treated as a logo URL. A placeholder is
                    // shown at once, then replaced once the image has loaded. If loading throws,
                    // the exception is swallowed and the placeholder stays.
                    if (itemData.content?.startsWith("http") == true) {
                        iemView.setCompoundIcons(
                            BaseApplication.context.resources.getDrawable(R.drawable.goods_picture_default),
                            BaseApplication.context.resources.getDrawable(R.drawable.arrows)
                        )
                        GlobalScope.launch(Dispatchers.Main) {
                            try {
                                val drawable = loadDrawable(itemData.content ?: "")
                                // The holder may have been rebound to another row while the image
                                // loaded, so the image is only applied when the holder still sits
                                // at the same position.
                                if (holder.adapterPosition == position) {
                                    iemView?.setCompoundIcons(
                                        drawable,
                                        BaseApplication.context.resources.getDrawable(R.drawable.arrows)
                                    )
                                }
                            } catch (e: Exception) {
                            }
                        }

                    } else {
                        val draw = BaseApplication.context.resources.getDrawable(R.drawable.arrows)
                        iemView.setMoreDrawable(draw)
                    }
                }

                else -> {
                    iemView.setMoreEditState(false)
                    iemView.setMoreEditMaxLenth(30)
                }
            }

            // The previous watcher is kept in the EditText tag. Removing it before setText stops a
            // recycled view from writing this row's text into the item it showed before.
            val tag = iemView.getMoreEdit()?.tag
            if (tag != null && tag is TextWatcher) {
                //更新内容前先移除监听
                iemView.getMoreEdit()?.removeTextChangedListener(tag)
            }
            iemView.getMoreEdit()?.setText(itemData.content)
            val contentWatcher = ContentTextWatcher(position, itemData, this)
            iemView.getMoreEdit()?.addTextChangedListener(contentWatcher)
            //设置一个tag标识，防止重复
            iemView.getMoreEdit()?.setTag(contentWatcher)
        }

        // Rows with a customContent id always show an eight-space placeholder in moreText and an
        // arrow icon.
        if (!itemData.id.isNullOrEmpty() && itemData.id!!.startsWith("customContent")) {
            bean.moreText = "        "
            //设置跳转图标
            val draw = BaseApplication.context.resources.getDrawable(R.drawable.arrows)
            iemView.setMoreDrawable(draw)
        } else if (type == 2 && !itemData.id!!.startsWith("customContent")) {
            //除referencePrice及已有内容的customNumber、barcodeList、packageSku外，显示占位文本
            if (itemData.id != "referencePrice" && !((itemData.id == "customNumber" || itemData.id == "barcodeList" || itemData.id == "packageSku") && !itemData.moreText.isNullOrEmpty())) {
                bean.moreText = "        "
            }
            // Since && binds tighter than ||, referencePrice always gets the arrow. customNumber
            // and barcodeList get it when moreText is non-empty. packageSku also needs
            // templateType 1 or 6. Every other row in this branch gets the grey edit icon.
            if (itemData.id == "referencePrice" || (itemData.id == "customNumber" || itemData.id == "barcodeList" || itemData.id == "packageSku" && setOf(
                    1,
                    6
                ).contains(templateType)) && !itemData.moreText.isNullOrEmpty()
            ) {
                if (bean.moreText.isNullOrEmpty()) {
                    bean.moreText = "        "
                }
                //设置跳转图标
                val draw = BaseApplication.context.resources.getDrawable(R.drawable.arrows)
                iemView.setMoreDrawable(draw)
            } else {
                val draw =
                    BaseApplication.context.resources.getDrawable(R.drawable.print_icons_edit_gray)
                iemView.setMoreDrawable(draw)
            }
        } else if (itemData.id != "companyLOGO") {
            bean.moreText = null
            //设置跳转图标
            val draw = BaseApplication.context.resources.getDrawable(R.drawable.arrows)
            iemView.setMoreDrawable(draw)
        }

        // For numberOfPieces and fraction, the key label is made as wide as its text so the
        // explain icon sits beside it, and a tap opens the matching tip dialog.
        if (itemData.id == "numberOfPieces") {
            val param: ViewGroup.LayoutParams? = iemView.getTvKey()?.layoutParams
            param?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            param?.let { iemView.getTvKey()?.layoutParams = it }

            bean.selectRightIcon = BaseApplication.context.resources.getDrawable(R.drawable.icon_explain)
            iemView.getTvKey()?.setOnClickListener {
                showNumberOfPiecesDialog(this, it)
            }
        } else if (itemData.id == "fraction") {
            val param: ViewGroup.LayoutParams? = iemView.getTvKey()?.layoutParams
            param?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            param?.let { iemView.getTvKey()?.layoutParams = it }
            bean.selectRightIcon = BaseApplication.context.resources.getDrawable(R.drawable.icon_explain)
            iemView.getTvKey()?.setOnClickListener {
                showFractionOfPiecesDialog(this, it)
            }
        } else {
            bean.selectRightIcon = null
            val param: ViewGroup.LayoutParams? = iemView.getTvKey()?.layoutParams
            param?.width = ViewGroup.LayoutParams.MATCH_PARENT
            param?.let { iemView.getTvKey()?.layoutParams = it }
            iemView.getTvKey()?.setOnClickListener(null)
        }

        // enableSelect only picks the checkbox image here; it does not block selection.
        if (itemData.enableSelect) {
            iemView.setMultImageRes(R.drawable.box_blue_selected)
        } else {
            iemView.setMultImageRes(R.drawable.box_disabled)
        }

        if (isFistItem) {
            iemView.setBackgroundType(1)
            bean.showBottomLine = true
        } else if (isLastItem) {
            iemView.setBackgroundType(3)
            bean.showBottomLine = false
        } else {
            iemView.setBackgroundType(2)
            bean.showBottomLine = true
        }
        // 设置监听
        iemView?.mOnBaseItemInterceptEvent = (object :
            BaseSelectEventItemView.OnItemInterceptListener<SelcectItemBean> {
            override fun intercept(
                view: BaseSelectEventItemView<SelcectItemBean>?, baseItemBean: SelcectItemBean?
            ): Boolean {
                val itemData: SimpleListItem? = baseItemBean?.data as SimpleListItem?
                if (interceptListener != null) {
                    if (interceptListener?.onItemIntercept(itemData, position)!!) {
                        return true
                    }
                }
                return false
            }
        })
        // 设置监听
        iemView?.setMOnBaseItemViewClickLinster(object :
            OnItemViewClickListener<SelcectItemBean> {
            // The view updates its own selection state first. The new isSelect is then copied into
            // the model, clickListener is told, and the whole list is refreshed so other rows can
            // show any change to their state.
            override fun onItemViewClick(
                view: BaseSelectEventItemView<SelcectItemBean>?, baseItemBean: SelcectItemBean?
            ) {
                val selectView = view as CommonMultSelectItemView
                selectView.updateSelectState(baseItemBean)
                selectView.syncTagSelect(baseItemBean?.curerntTag)
                selectView.updateView(baseItemBean)
                val itemData: SimpleListItem? = baseItemBean?.data as SimpleListItem?
                itemData?.select = baseItemBean?.isSelect!!
                clickListener?.onItemClick(itemData, position)
                notifyDataSetChanged()
            }
        })
        // A tap on the more-text reports position + 8888 for type 2 rows without a customContent
        // id (row 3 reports 8891), and 9999 for all others.
        iemView.getMoreTextView()?.setOnClickListener {
            if (type == 2 && !itemData.id!!.startsWith("customContent")) {
                clickListener?.onItemClick(itemData, position + 8888)
            } else {
                clickListener?.onItemClick(itemData, 9999)
            }
        }
        // This call comes after every bean change above, so moreText, selectRightIcon and
        // showBottomLine are applied in the same bind.
        iemView.updateView(bean)

        // With subValue "A4" and value "2", the text becomes "A4(2)", and "(" is passed as the
        // highlight marker.
        if (!bean.subValue.isNullOrEmpty()) {
            //更多说明信息，高亮
            iemView.highlightText("${bean.subValue!!}(" + bean.value!! + ")", "(")
        }

    }


    /**
     * Every bean whose tag equals the item's id takes the item's select flag and is redrawn on its
     * own.
     */
    override fun updateSelection(simpleListItem: SimpleListItem) {
        for ((index, bean) in items.withIndex()) {
            if (bean.curerntTag == simpleListItem.id) {
                bean.isSelect = simpleListItem.select
                notifyItemChanged(index)
            }
        }
    }

    //遍历查找Bean
    fun findBeanByItem(item: SimpleListItem): SelcectItemBean? {
        // Matching relies on SimpleListItem equality against each bean's data, so the first equal
        // item wins.
        return items.find { (it.data as SimpleListItem) == item }
    }


    /**
     * @param needUpdate 是否要更新
     * @description：通过key值查询
     */
    fun updateBeanByKey(key: String, value: String? = null, subValue: String? = null, needUpdate: Boolean = true) {
        // Only the first bean with a matching tag is changed. Null value or subValue leaves that
        // field as it was, and needUpdate false changes the bean without redrawing it.
        for ((index, bean) in items.withIndex()) {
            if (key == bean.curerntTag) {
                if (value != null) {
                    bean.value = value
                }
                if (subValue != null) {
                    bean.subValue = subValue
                }
                if (needUpdate) {
                    // The payload string is passed so that rebinding can tell this refresh apart
                    // from a full bind.
                    notifyItemChanged(index, "notifyItemRangeChangedTag")
                }
                break
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_print_choose_layout
    }

    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun createNewItem(): SimpleListItem {
        return SimpleListItem()
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Each bind creates a new watcher holding that bind's position and model, and it is stored in
     * the EditText tag so the next bind can remove it.
     */
    class ContentTextWatcher(
        private val position: Int,
        private val item: SimpleListItem,
        private val adapter: PrintItemChooseAdapter
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // Only rows 0 to 3 write their text into item.content and report it to clickListener;
            // edits in later rows are ignored here.
            if (position == 0 || position == 1 || position == 2 || position == 3) {
                item.content = s.toString()
                adapter.clickListener?.onItemClick(item, position)
            }
        }
    }


    /**
     * Runs the Glide load on the IO dispatcher and returns the drawable to the Main coroutine
     * started in onBindViewHolder.
     */
    suspend fun loadDrawable(url: String): Drawable? {
        return withContext(SupervisorJob() + Dispatchers.IO) {
            GlideUtils.loadDrawable(BaseApplication.context, url)
        }
    }

    /*
      * 点击出popup---出单数量
    */
    private fun showNumberOfPiecesDialog(adapter: PrintItemChooseAdapter, view: View) {
        // The dialog is created once, full screen, without blur and not closed by outside taps,
        // then shown again on later taps.
        if (adapter.numberOfPiecesDialog == null) {
            adapter.numberOfPiecesDialog =
                NumberOfPiecesTipDialog(BaseApplication.context).apply {
                    setPopupWindowFullScreen(true)
                    setBlurBackgroundEnable(false)
                    setOutSideDismiss(false)
                }
        }
        adapter.numberOfPiecesDialog?.showPopupWindow()
    }

    /*
      * 点击出popup---分单数量
    */
    private fun showFractionOfPiecesDialog(adapter: PrintItemChooseAdapter, view: View) {
        // Built with the same lazy creation and settings as the number-of-pieces dialog, but
        // cached in its own field.
        if (adapter.fractionOfPiecesDialog == null) {
            adapter.fractionOfPiecesDialog =
                FractionOfPiecesTipDialog(BaseApplication.context).apply {
                    setPopupWindowFullScreen(true)
                    setBlurBackgroundEnable(false)
                    setOutSideDismiss(false)
                }
        }
        adapter.fractionOfPiecesDialog?.showPopupWindow()
    }
}
