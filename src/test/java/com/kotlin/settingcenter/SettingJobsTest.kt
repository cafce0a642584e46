package com.kotlin.settingcenter

import app.altaria.inject.GoodsConfigServiceImpl
import app.altaria.inject.PrintConfigServiceImpl
import app.altaria.inject.SettingServiceImpl
import app.api2.MerchantApi
import com.kotlin.altaria.data.protocol.SettingInfoKeys
import com.kotlin.altaria.data.protocol.SettingInfoReq
import com.kotlin.altaria.data.protocol.print.PrintReq
import com.kotlin.altaria.data.protocol.print.PrintSelectReq
import com.kotlin.altaria.data.protocol.print.PrintSetReq
import com.kotlin.altaria.data.protocol.print.TemplateDetailInfo
import com.kotlin.altaria.data.respository.PrintRepository
import com.kotlin.altaria.data.respository.SettingInfoRepository
import com.kotlin.altaria.data.respository.SettingRepository
import com.kotlin.altaria.service.SettingConfigApi
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.setting.PriceDecimalSetting
import com.kotlin.base.data.protocol.setting.StoreSetting
import com.kotlin.base.data.respository.CommonRepository
import com.kotlin.base.ext.flatMapBaseResp
import com.kotlin.base.ext.formatPrice
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.rx.BaseException
import com.kotlin.base.utils.JsonUtils2
import com.kotlin.altaria.data.protocol.goods.FieldListReq
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.base.data.protocol.CreatStockReq
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.StubServer

/** J47, J49, J50, J52, J53: settings, goods properties, warehouses and printers against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class SettingJobsTest {

    private val settings = SettingServiceImpl().apply { repository = SettingInfoRepository() }
    private val goodsConfig = GoodsConfigServiceImpl().apply { repository = SettingRepository() }
    private val print = PrintConfigServiceImpl().apply { repository = PrintRepository() }
    private val merchant get() = RetrofitFactory.instance.create(MerchantApi::class.java)

    @Before
    fun login() = StandInSession.start()

    @After
    fun stop() = StubServer.stop()

    private fun fails(block: () -> Any): String =
        (runCatching { block() }.exceptionOrNull() as BaseException).msg

    /** J47: a new store has no payment account, so the home's payment item opens the info page (not the cash page). */
    @Test
    fun j47SettingsHomeApplyStatus() {
        val status = merchant.getApplyStatus().flatMapBaseResp().await()
        assertNotEquals(10, status.accountStatus)
        assertEquals(0, status.openStatus)
    }

    /** J49: the store settings are saved and read back. */
    @Test
    fun j49StoreSettings() {
        val store = StoreSetting(openToTourists = "T", showInventory = "T", initialAmount = "100")
        settings.saveSetting(SettingConfigApi.storeSavePath, SettingInfoReq(key = SettingInfoKeys.storeSetting, value = JsonUtils2.toJson(store))).await()
        val read = JsonUtils2.fromJson(settings.getSettingOriginal(SettingConfigApi.storePath).await().storeSetting, StoreSetting::class.java)
        assertEquals("T", read.openToTourists)
        assertEquals("100", read.initialAmount)
    }

    /** J50: price types (names unique), custom fields, and barcodes for goods that have none. */
    @Test
    fun j50GoodsProperties() {
        goodsConfig.savePriceType(PriceTypeBean(priceName = "批发价", enabled = true)).await()
        assertEquals(listOf("零售价", "批发价"), goodsConfig.commonGetPriceTypedList().await().prices!!.map { it.priceName })
        assertTrue(fails { goodsConfig.savePriceType(PriceTypeBean(priceName = "批发价")).await() }.contains("已存在"))
        val field = goodsConfig.saveCustomField(CustomField(fieldName = "产地", enabled = true)).await()
        assertEquals("产地", goodsConfig.getCustomField(field.fieldId!!).await().fieldName)
        assertEquals(listOf("产地"), goodsConfig.getCustomFieldList(FieldListReq(true)).await().fields!!.map { it.fieldName })
        val task = goodsConfig.matchBarcodeToGoods().await()
        assertEquals(0L, task.needMatchBarcodeSum)
    }

    /** J52: warehouses are added, renamed and deleted; the default one can't be deleted. */
    @Test
    fun j52Warehouses() {
        val repo = CommonRepository()
        repo.creatStock(CreatStockReq(name = "二号仓", status = 1)).flatMapBaseResp().await()
        var list = repo.getStockListAll().flatMapBaseResp().await()
        val second = list.first { it.name == "二号仓" }
        repo.updateStock(second.warehouseId, CreatStockReq(name = "南仓", status = 2)).flatMapBaseResp().await()
        list = repo.getStockListAll().flatMapBaseResp().await()
        assertEquals(2, list.first { it.name == "南仓" }.status)
        val default = list.first { it.isDefault == 1 }
        assertTrue(fails { repo.deleteStock(default.warehouseId).flatMapBaseResp().await() }.contains("默认仓库"))
        repo.deleteStock(second.warehouseId).flatMapBaseResp().await()
        assertEquals(listOf(default.name), repo.getStockListAll().flatMapBaseResp().await().map { it.name })
    }

    /** J53: a cloud printer is added and selected, templates are added and chosen, a sales order prints as a waiting job. */
    @Test
    fun j53PrintersTemplatesAndJobs() {
        print.savePrintSetting(PrintSetReq("C1001", "key1", 1)).await()
        val device = print.listPrintDevices(1).await().list!!.single()
        assertEquals("云打印机C1001", print.selectPrintSetting(PrintSelectReq(type = 1, id = device.id)).await().deviceName)
        val standard = print.listTemplates(1).await().single()
        print.createTemplate(TemplateDetailInfo(1).apply { name = "小票58"; pageSize = 58 }).await()
        val small = print.listTemplates(1).await().first { it.name == "小票58" }
        // the service's deleteTemplate selects a template (v0/template/select), its deleteDevice deletes one
        print.deleteTemplate(small.templateId!!.toInt()).await()
        assertEquals("小票58", print.getPrintSetting().await().salesTemplate)
        assertTrue(fails { print.deleteDevice(small.templateId!!.toInt()).await() }.contains("正在使用"))
        print.deleteDevice(standard.templateId!!.toInt()).await()
        val job = print.printOrder(7L, PrintReq(1)).await()
        assertEquals(1, print.queryPrintJobStatus(job.jobId!!).await().status)
    }

    /** A price decimal setting saved where the system settings screen saves it changes how prices show. */
    @Test
    fun priceDecimalSettingChangesPriceDisplay() {
        fun setDecimal(key: String) {
            settings.saveSetting("web/config-srv/v0/company/system",
                SettingInfoReq(key = SettingInfoKeys.priceDecimalSetting, value = JsonUtils2.toJson(PriceDecimalSetting(key)))).await()
            AmountLimitManager.loadConfig().await()
        }
        setDecimal("two")
        assertEquals("12.35", "12.3456".formatPrice(AppSettings.retryCount))
        setDecimal("four")
        assertEquals("12.3456", "12.3456".formatPrice(AppSettings.retryCount))
    }
}
