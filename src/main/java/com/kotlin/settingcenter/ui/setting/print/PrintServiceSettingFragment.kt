/*
 * Manages the terminal print boxes: it checks the user's page permissions, then reads how many
 * boxes were bought, then loads the device list and shows an empty-state view chosen by the result
 * type. Control runs loadDataIfNeeded → loadAuthorization → onAuthorizationElementsResult →
 * requestDeviceUsage(2) → the deviceUsage branch of onDataResult → loadDeviceList → the
 * device-list branch. Every presenter reply arrives in onDataResult and is dispatched by its path
 * string, so each literal must match the one used for the request. buyCount is shared between the
 * usage and device-list branches, and both of them, plus authorization, decide whether add_device
 * is enabled and how it is coloured.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.kotlin.base.data.HardwareBuyInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.ext.createStyledSpannable
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.utils.setupCommonViews
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.settingcenter.R
import com.kotlin.settingcenter.adapter.PrintServiceListAdapter
import com.kotlin.altaria.data.protocol.print.PrintDeviceResult
import com.kotlin.altaria.injection.component.SettingComponent
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk25.coroutines.onClick

import com.kotlin.base.utils.DisplayUtils

/*
 *描述     终端打印服务
 */
class PrintServiceSettingFragment : BasePrintSettingFragment(), View.OnClickListener {
    /**
     * Written only by the deviceUsage reply (null buyed becomes 0) and read by the device-list
     * reply, e.g. buyCount 3 and a list of 3 boxes disables adding.
     */
    var buyCount = 0//已购打印盒子数量
    var adapter:PrintServiceListAdapter?=null//打印服务列表适配器
    private lateinit var ll_content: RelativeLayout//内容布局
    private lateinit var empty_view: FrameLayout//空布局
    private lateinit var empty_text: TextView//空提示语
    private lateinit var refreshLayout: TwinklingRefreshLayout//刷新布局
    private lateinit var print_service_list: SwipeRecyclerView//打印服务列表
    private lateinit var add_device:TextView//添加设备
    private lateinit var tv_buy_num: TextView//购买数量
    private lateinit var tvRefresh: TextView//刷新

    override fun getLayoutId(): Int {
        return R.layout.fragment_service_print_setting
    }


    //加载布局
    override fun initViews( view: View) {
        // Binds the lateinit view fields; reading any of them before this runs throws
        // UninitializedPropertyAccessException.
        tvRefresh = view.findViewById(R.id.tvRefresh)
        tv_buy_num=view.findViewById(R.id.tv_buy_num)
        add_device=view.findViewById(R.id.add_device)
        print_service_list=view.findViewById(R.id.print_service_list)
        refreshLayout=view.findViewById(R.id.refreshLayout)
        empty_text=view.findViewById(R.id.empty_text)
        empty_view=view.findViewById(R.id.empty_view)
        ll_content=view.findViewById(R.id.ll_content)
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
       mSettingComponent.injectPrintServiceSettingFragment(this)
    }

    override fun onClick(v: View?) {

    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        initListView()//内容布局监听
        initPrintServiceListView()
        // Starting the refresh programmatically goes through the same onRefresh listener as a
        // pull-down, so both paths re-read the usage first.
        tvRefresh.setOnClickListener{//刷新按钮监听

            startRefresh()//开启刷新
        }

        refreshLayout.setupCommonViews()
        // The device list is fetched as a whole, so only pull-down refresh is offered.
        refreshLayout.setEnableLoadmore(false)
        refreshLayout.setOnRefreshListener(object :RefreshListenerAdapter(){
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // A refresh restarts at the usage query, not the list, so buyCount and remain are
                // read again before the list reloads.
                requestDeviceUsage(2)//请求购买数量
            }
        })

    }

    /**
     * 未加载过数据时加载权限
     */
    fun loadDataIfNeeded() {
        // The drag flag doubles as a loaded marker: it is set true only when the authorization
        // reply arrives, so later calls skip reloading.
        if (!isDragEnabled()) {
            loadAuthorization()
        }
    }

    /**
     * 加载权限
     */
    fun loadAuthorization() {
        if (canLoadData()) {
            // The reply comes back through onAuthorizationElementsResult, or through
            // onCommonInterceptorHandleError on failure, both keyed by this same path.
            mPresenter.fetchAuthorizationElements("web/ucenter-srv/v0/auth/elements",AuthorizationPages.PrintServerPage.pageName)
        }
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if(path=="web/ucenter-srv/v0/auth/elements"){
            setDragEnabled(true)
            // Permissions are applied before the usage query so the add button's listener exists
            // before counts adjust its state.
            authorization(result)
            requestDeviceUsage(2)
        }

    }

    /**
     * 权限处理
     */
    private fun authorization(result: AuthorizationElements?) {
        // The click listener is attached only with the print-setting permission; without it the
        // button gets no listener here and a toast explains why.
        if (hasAuthorization(result,AuthorizationPages.PrintServerPage.Elements.settingPrint)){
            add_device.setOnClickListener{//设备添加监听
                // Request code 100 is the one onActivityResult checks to reload the list.
                startActivityForResult(requireActivity().intentFor<ConfigPrintActivity>(),100)
            }
        }else{
            showFragmentToast("您没有“打印设置”权限\n无法进行相关操作")
        }

        // This colour is provisional: the usage and device-list replies later overwrite
        // add_device's colour and enabled state from the counts.
        if (hasAuthorization(result,AuthorizationPages.PrintServerPage.Elements.settingPrint)){
            add_device.setTextColor(resources.getColor(R.color.theme_color_main_blue_2E5DDF))
        }else{
            add_device.setTextColor(resources.getColor(R.color.theme_color_grey_C7333333))
        }
    }

    //内容被点击，关闭所有侧滑菜单
    private fun initListView() {
        ll_content.onClick {//内容点击事件，关闭所有侧滑菜单
            // getViewCache holds the currently open swipe menu, if any, so only that one needs
            // closing.
            SwipeMenuLayout.getViewCache()?.quickClose()
        }
    }

    //初始化服务列表
    private fun initPrintServiceListView() {
        print_service_list.layoutManager = LinearLayoutManager(context)

        //适配器
        adapter = PrintServiceListAdapter().apply {
            // On a pick, every printer is deselected and the chosen one marked locally before the
            // request is sent; the list is only redrawn when the drive-select reply arrives.
            block = {printServiceInfo,select,companyInfoId ->//选择监听
                resetDeviceSelect()//重置设备选择
                selectDevice(printServiceInfo.id,select)//选择设备
                val select=buildSelectRequest(printServiceInfo).apply {
                    this.companyInfoId=companyInfoId
                }
                mPresenter.selectPrintSetting("/web/print-srv/v0/print/drive-select",select)//打印服务列表选择云打印
            }
            itemDelete = {//监听删除
                confirmDelete(it)
            }
        }
        print_service_list.adapter = adapter
    }


    //确定删除设备
    private fun confirmDelete(id:Int){
        InputTipDialog.create(activity,"确认要删除该打印盒子吗?"
                ,callBack = object : InputTipDialog.InputTipListener {
            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                dailog.dismiss()
                // The path keeps its {id} template; the id goes separately, and the reply is
                // dispatched under the same literal template.
                mPresenter.fetchPrintSetting("/web/print-srv/v0/print/device-del/{id}",id)//删除设备
            }

            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
            }

        }, btnStyle = 3).show()
    }


    override fun <T> onDataResult(path: String, result: T) {
        when(path){
            "/web/print-srv/v1/print/device-list" ->{//打印服务设备查询
                // onDataResult is generic, so the type check guards the cast for this path.
                if (result !is PrintDeviceResult)return
                refreshLayout.finishRefreshing()
                var emptyTip: String? = ""
                var emptyDrawable:Drawable? = null
                //设备数量等于已购数量时禁止添加
                add_device.isEnabled=!(result.list?.size==buyCount)
                if (!add_device.isEnabled) {//不可添加
                    add_device.setTextColor(resources.getColor(R.color.theme_color_main_blue_disable))
                } else {//可添加
                    add_device.setTextColor(resources.getColor(R.color.theme_color_main_blue_2E5DDF))
                }
                // Type 1 forces the button disabled whatever the counts; types 2 and 3 keep the
                // count-based state.
                when (result.type) {
                //类型 1:未开启云打印,2:未配置终端打印盒子 3:连接打印盒子失败
                    1 -> {
                        emptyDrawable = context?.resources?.getDrawable(R.drawable.image_jjfa)
                        add_device.isEnabled=false
                        add_device.setTextColor(resources.getColor(R.color.theme_color_main_blue_disable))
                        emptyTip = "请先购买云打印解决方案"
                    }
                    2 -> {
                        emptyDrawable = context?.resources?.getDrawable(R.drawable.image_wpzdyfwq)
                        emptyTip = "您还没配置打印盒子"
                    }
                    3 -> {
                        emptyDrawable = context?.resources?.getDrawable(R.drawable.image_ljfwqbcg)
                        emptyTip =
                                "<font color='#666666' size=30>连接云打印盒子不成功</font><br><font color='#B5B5B5' size=28>请检查打印盒子是否配置成功</font><br><font color='#B5B5B5' size=28>是否接入网络</font>"
                    }
                    else -> empty_view.setVisibleOrGone(false)//隐藏空空如也
                }

                //空布局
                if (emptyDrawable != null) {
                    emptyDrawable.setBounds(0, 0, emptyDrawable.intrinsicWidth, emptyDrawable.intrinsicHeight)//设置图片范围
                    // Reached only when type matched 1, 2 or 3, so type and emptyTip are both set
                    // here.
                    setEmptyView(emptyTip!!, result.type!!, emptyDrawable)//显示空布局
                }
                // Only a null list is hidden; an empty list stays visible alongside the empty
                // view.
                print_service_list.setVisibleOrGone(result.list != null)

                //设置列表
                result.list?.forEach{
                    // Every device and each of its printers is marked type 2 before the list goes
                    // to the adapter.
                    it.type=2
                    it.printer?.forEach{
                        it.type=2
                    }
                }
                adapter?.setNewData(result.list)
            }
            "web/print-srv/v0/print/deviceUsage/{type}" -> {//购买使用中心查询
                if (result !is HardwareBuyInfo)return
                val buyed=result.buyed
                // Hidden when buyed is null or not above 0.
                tv_buy_num.setVisibleOrGone((buyed ?: 0) > 0)
                val buyStr=result.buyed.toString()
                // The styled span covers the digits only: for "已购12个" it runs from index 2 to 4,
                // the "12".
                tv_buy_num.text=("已购$buyStr"+"个").createStyledSpannable(R.dimen.theme_dimes_text_import_18dp, Color.parseColor("#191919"), 2, 2+buyStr.length, true)
                buyCount=result.buyed?:0
                when{
                    ((result.buyed ?: 0) <= 0)->{//没有购买，或者购买数量不大于0时按类型1处理
                        //展示获取打印设备，类型1，未开启云打印
                        refreshLayout.finishRefreshing()
                        // Nothing bought is shown like device-list type 1: button disabled and the
                        // purchase tip shown.
                        var drawable:Drawable?=context?.resources?.getDrawable( R.drawable.image_jjfa)
                        var tip="请先购买云打印解决方案"//提示语
                        add_device.isEnabled=false
                        add_device.setTextColor(resources.getColor(R.color.theme_color_main_blue_disable))
                        // Without a context there is no drawable, so the button stays disabled but
                        // the empty view is not updated.
                        if (drawable==null)return
                        drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
                        setEmptyView(tip,1,drawable)
                    }else->{
                        // The list request starts first, and its reply recomputes add_device from
                        // list size versus buyCount, overriding the remain-based state set here.
                        loadDeviceList()//加载设备列表
                        //判断是否有剩余可添加数量
                        if (result.remain==null||result.remain==0){
                            add_device.isEnabled=false
                            add_device.setTextColor(resources.getColor(R.color.theme_color_main_blue_disable))
                        }else{
                            add_device.isEnabled=true
                            add_device.setTextColor(resources.getColor(R.color.theme_color_main_blue_2E5DDF))
                        }
                    }
                }
            }
            "/web/print-srv/v0/print/device-del/{id}" -> {//打印设备删除
                // Re-running the usage query also reloads the list, since the usage branch calls
                // loadDeviceList when something is bought.
                requestDeviceUsage(2)//刷新使用中心
                showFragmentToast("删除成功")
            }
            "/web/print-srv/v0/print/drive-select" ->{//选择打印驱动
                // Redraws the selection state already changed locally in the adapter's block.
                adapter?.notifyDataSetChanged()
                showFragmentToast("选择成功")
                setPrinter(deviceName)
            }
        }
    }

    //修改空视图样式
    private fun setEmptyView(emptyTip:String, type: Int, emptyDrawable:Drawable?) {
        // Shown for every type; only text, size, colour and drawable placement differ.
        empty_view.setVisibleOrGone(true)
        when(type){
            // Type 1 puts the drawable below the text at 9dp, type 2 above at 8dp; other types
            // parse the tip as HTML, which type 3's font-tagged tip needs.
            1->{
                empty_text.text=emptyTip
                // setTextSize takes pixels here, so the dp value is converted first.
                empty_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(9.0f, requireContext()).toFloat())
                empty_text.setTextColor(Color.parseColor("#333333"))
                empty_text.setCompoundDrawables(null,null,null,emptyDrawable)
            }
            2->{
                empty_text.setCompoundDrawables(null,emptyDrawable,null,null)
                empty_text.text=emptyTip
                empty_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(8.0f, requireContext()).toFloat())
                empty_text.setTextColor(Color.parseColor("#666666"))
            }
            else->  { empty_text.text=Html.fromHtml(emptyTip)
                empty_text.setCompoundDrawables(null,emptyDrawable,null,null)}

        }
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?):Boolean {
        if (path=="web/ucenter-srv/v0/auth/elements"){
            // A failed permission request is handled as no permission and goes straight to the
            // device list, skipping the usage query, so buyCount keeps its earlier value (0 on
            // first load); returning true stops the base handler.
            authorization(null)
            loadDeviceList()//此时elements请求报错，默认没有权限
            return true
        }
        // Any other failing path stops the refresh spinner before the base handler runs.
        refreshLayout.finishRefreshing()
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    //加载设备列表
    private fun loadDeviceList() {
        // Always requests with the argument 2; the reply lands in the device-list branch of
        // onDataResult.
        mPresenter.fetchPrintDevices("/web/print-srv/v1/print/device-list",2)
    }

    //重置选择设备
    private fun resetDeviceSelect() {
        adapter?.data?.forEach {
            it.printer?.forEach {
                // Sets every printer's isSelect to 2 so that only the one marked afterwards stands
                // out.
                it.isSelect=2
            }
        }
    }

    //开始刷新
    private fun startRefresh() {
        refreshLayout.startRefresh()//自动刷新
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the add screen reloads the list; the usage is not re-read,
        // so buyCount stays as it was.
        if (resultCode==Activity.RESULT_OK&&requestCode==100){
            mPresenter.fetchPrintDevices("/web/print-srv/v1/print/device-list",2)
        }
    }

    //菜单创建器，在Item要创建菜单的时候调用。
     val swipeMenuCreator2= SwipeMenuCreator { swipeLeftMenu, swipeRightMenu, position ->//删除
        val width = resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
        val height = resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_80dp)
        val deleteItem = SwipeMenuItem(context) // 各种文字和图标属性设置。
                .setBackground(R.drawable.ic_action_delete)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(height)
        swipeRightMenu.addMenuItem(deleteItem) // 添加菜单到右侧。
    }

    //菜单点击监听。
     val menuClickListener2 = OnItemMenuClickListener { menuBridge, adapterPosition ->

        menuBridge.closeMenu() // 关闭被点击的菜单。

        val direction = menuBridge.getDirection() // 左侧还是右侧菜单。
        val menuPosition = menuBridge.getPosition() // 菜单在Item中的Position。

        // Only the right-hand menu is acted on, and within it only position 0, the delete item.
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {

            when (menuPosition) {
                0 -> {//删除
                    confirmDelete(0)
                }
            }
        }
    }

}
