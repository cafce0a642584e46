/*
 * Binds Client rows for a list that serves several screens: a plain list with an order button, a
 * single-select picker (selectMode) and a checkbox mode (checkMode). convert fills the texts and
 * avatar, styles the order button from the client's status and hasAuthorization, and wires the
 * button and row clicks to the companion handlers. A row click in select mode runs
 * updateSelection, which marks the matching clients as selected, stores the id in selectedClientId
 * and redraws the list before listener is notified. An allowed order click posts a cart-tab
 * HomeTabStatusEvent on Bus.
 */
package com.kotlin.clientcenter.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.HomeTabStatusEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.ext.loadCircleImageWithOptions
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.clientcenter.R
import com.kotlin.elritor.data.protocol.client.Client
import app.image.DefaultImages
import de.hdodenhof.circleimageview.CircleImageView

/*
* 客户列表的适配器
* */
class OfficialClientListAdapter(
    initSelectId: Long?=-1,
    isSelectMode: Boolean = false,
    hasAuthorizastion: Boolean = false,
    data: MutableList<Client> = mutableListOf(),
) : BaseClientListAdapter(layoutResId = R.layout.c_item_official_client, hasAuthorizastion = hasAuthorizastion, data = data) {


   //选择客户列表的参数
    var selectMode = false

    //初始化选中的客户id
    var selectedClientId: Long? = null

   //此客户所应用的模式
    var checkMode = false

    //初始化时传递特定的参数
    init {
        // 设置初始选中的客户ID
        this.selectedClientId = initSelectId
        // 设置是否启用选择模式
        this.selectMode = isSelectMode
    }

    /**
     * The handlers take the adapter as an argument, so they read its flags when the click happens,
     * not when the row was bound.
     */
    companion object {
        //客户开单按钮的点击事件
        private fun onOrderButtonClick(adapter: OfficialClientListAdapter, item: Client, mContext: Context, view: View) {
            // Without authorization only a toast appears. With authorization, a client whose
            // status is not "T" gets no response at all.
            if (adapter.hasAuthorization) {
                if (adapter.isClientEnabled(item)) {
                    // A true refreshScanFlag() means the cart is editing an order, as the toast
                    // says, so switching to this client is refused.
                    if (BaseConstant.refreshScanFlag()) {
                        mContext.showContextToast("购物车现在处于编辑订单状态，不能切换客户开单")
                    } else {
                        val tabStatusEvent = HomeTabStatusEvent(HomeTabType.CART)
                        // The event carries a new Client built from clientId alone, not the bound
                        // item.
                        tabStatusEvent.data = Client(item.clientId)
                        Bus.post(tabStatusEvent)
                    }
                }
            } else {
                ToastUtils.showMessage(" 您没有“开单”权限\n无法进行相关操作")
            }
        }

        //展示客户列表时的点击事件
        private fun onItemClick(adapter: OfficialClientListAdapter, item: Client, mContext: Context?, view: View) {
            // Only select mode rejects status "F". Any other status, null included, can be picked,
            // and outside select mode the click always goes on.
            if (adapter.selectMode && item.status == "F") {
                mContext?.showContextToast("客户未启用，不能选择")
                return
            }
            // Runs before the listener, so in select mode isSelect and selectedClientId already
            // reflect this click when onClientClick fires.
            adapter.updateSelection(item) // 更新选中客户状态
            adapter.listener?.onClientClick(view, item, "ORDER_CLICK") // 触发点击事件
        }
    }


    /*
    初始化客户列表时的展示数据
    * */
    override fun convert(helper: BaseViewHolder, item: Client) {
        val headIv = helper.itemView.findViewById<CircleImageView>(R.id.mUserIconIv)
        val nameTv = helper.itemView.findViewById<TextView>(R.id.tv_name)
        val phoneTv = helper.itemView.findViewById<TextView>(R.id.phone)
        val companyTv = helper.itemView.findViewById<TextView>(R.id.tv_company)
        val orderButton = helper.itemView.findViewById<Button>(R.id.btton_order)
        val selectImage = helper.itemView.findViewById<ImageView>(R.id.iamge_select)
        val tv_order_title = helper.itemView.findViewById<TextView>(R.id.tv_order_title)
        val tv_order_time = helper.itemView.findViewById<TextView>(R.id.tv_order_time)
        val tv_title_count = helper.itemView.findViewById<TextView>(R.id.tv_title_count)
        val tv_count = helper.itemView.findViewById<TextView>(R.id.tv_count)
        val tv_name = helper.itemView.findViewById<TextView>(R.id.staffName)
        val tv_remarks = helper.itemView.findViewById<RelativeLayout>(R.id.re_tip)
        val checkOut = helper.itemView.findViewById<CheckBox>(R.id.itemCheckout)
        // This application context is used for colours and is the one handed to the click
        // handlers.
        val mContext = helper.itemView.context.applicationContext


        // A null headImgUrl shows the default avatar directly. Otherwise the URL loads with that
        // same avatar as its fallback option.
        item.headImgUrl?.let { headIv.loadCircleImageWithOptions(it, DefaultImages.clientAvatarRes) } ?: headIv.setImageResource(DefaultImages.clientAvatarRes)

       //处理全部取消选中按钮的展示与否
        helper.setVisible(R.id.itemCheckout, checkMode)
        // In checkMode the checkbox is shown and staffName is GONE. Otherwise the checkbox is only
        // INVISIBLE and keeps its space, while staffName shows.
        helper.setGone(R.id.staffName, !checkMode)

        // The check state is set both ways on every bind, so a recycled row never keeps the
        // previous client's state.
        if (item.isCheck) {
            checkOut.isChecked = true
        } else {
            checkOut.isChecked = false
        }


        // 处理开单按钮的展示与否
        // 匹配的条件（由于这个界面被多个地方所用）
        //1.为非选中订单状态
        //2.不属于选择客户模式
        val isEnabled = !selectMode && !checkMode
        // The button is enabled only when both flags are false. Either mode disables it, though it
        // is still styled below.
        orderButton.setEnabled(isEnabled)
        // 设置选中状态
        if (selectMode) {
            // A row matching selectedClientId is forced to selected. Nothing here clears isSelect,
            // so other rows are cleared only by updateSelection.
            if (item.clientId == selectedClientId) {
                item.isSelect = true
            }
            // isSelect is a nullable Boolean, and null counts as unselected. The image is touched
            // only in select mode.
            if (item.isSelect == true) {
                selectImage.setEnabled(true)
            } else {
                selectImage.setEnabled(false)
            }
        }

        //加载数据
        nameTv.text = item.name
        // A null mobile is shown as blank.
        phoneTv.text = item.mobile?.toString() ?: ""
        companyTv.text = item.companyName
        // A null or empty lastOrderAt shows a fallback text. Otherwise the value is reformatted
        // from dateTimePattern to shortDateTimePattern.
        tv_order_time.text = if (!item.lastOrderAt.isNullOrEmpty()) DateUtils.convertDatePattern(item.lastOrderAt!!, DateUtils.dateTimePattern, DateUtils.shortDateTimePattern) else "无"
        // The count gets a suffix, so orderTimes 3 shows as "3次".
        tv_count.text = "${item.orderTimes}次"
        tv_name.text = item.staffName


        //增加按钮处理
        mContext?.let {
            // Only status "T" gets the orange button. Within it, hasAuthorization changes only the
            // text colour. Any other status gets the grey stopped-use look.
            if (isClientEnabled(item)) {
                if (hasAuthorization) {
                    orderButton.setBackgroundResource(R.drawable.shape_button_bg_oringe)
                    orderButton.setTextColor(it.resources.getColor(R.color.theme_color_btn_enable_o))
                    orderButton.text = "开单"
                } else {
                    orderButton.setBackgroundResource(R.drawable.shape_button_bg_oringe)
                    orderButton.setTextColor(it.resources.getColor(R.color.theme_color_btn_disable_o))
                    orderButton.text = "开单"
                }
            } else {
                orderButton.setBackgroundResource(R.drawable.c_shape_button_bg_grey)
                orderButton.setTextColor(it.resources.getColor(R.color.theme_color_text_vice_99))
                orderButton.text = "已停用"
            }
            // The listener is replaced on each bind, so a recycled button acts on the current
            // item.
            orderButton.setOnClickListener { view -> onOrderButtonClick(this, item, it, view) }
        }


        //添加点击事件
        helper.itemView.setOnClickListener { view ->
            // 调用onItemClick，传递mContext
            onItemClick(this, item, mContext, view)
        }
    }

    /*
    更新选中设置
    * */
    private fun updateSelection(item: Client) {
        // Outside select mode nothing changes and no redraw happens.
        if (selectMode) {
            data.forEach { client ->
                client.isSelect = client.clientId == item.clientId
                // isSelect was assigned on the line above, so the !! cannot fail.
                if (client.isSelect!!) {
                    selectedClientId = client.clientId
                }
            }
            // A full refresh is used because the previously selected row must also redraw as
            // unselected, wherever it is.
            notifyDataSetChanged() // 更新UI
        }
    }

    /**
     * True only for status exactly "T". Null and every other value, such as "F", count as
     * disabled.
     */
    private fun isClientEnabled(item: Client?) = item?.status != null && "T" == item?.status



}
