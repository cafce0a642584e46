package com.kotlin.settingcenter

import app.altaria.inject.PrintConfigServiceImpl
import com.kotlin.altaria.data.protocol.print.PrintReq
import com.kotlin.altaria.data.protocol.print.PrintSelectReq
import com.kotlin.altaria.data.protocol.print.PrintSetReq
import com.kotlin.altaria.data.protocol.print.TemplateDetailInfo
import com.kotlin.altaria.data.respository.PrintRepository
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.rx.BaseException
import com.kotlin.clientcenter.StandInSession.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.StandInRule

/** Printing at service level: cloud printers, templates and print jobs against the stand-in server (the screens' tests are in SettingScreensTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class SettingJobsTest {

    private val print = PrintConfigServiceImpl().apply { repository = PrintRepository() }

    @get:Rule val standIn = StandInRule()

    private fun fails(block: () -> Any): String =
        (runCatching { block() }.exceptionOrNull() as BaseException).msg

    /** A cloud printer is added and selected, templates are added and chosen, a sales order is printed by the cloud printer, which takes the job. */
    @Test
    fun printersTemplatesAndJobs() {
        server.StubServer.get().recordPrintersBought(3, 1)
        print.savePrintSetting(PrintSetReq("C1001", "key1", 3)).await()
        val device = print.listPrintDevices(3).await().list!!.single()
        assertEquals("云打印机", print.selectPrintSetting(PrintSelectReq(type = 3, id = device.id)).await().deviceName)
        val standard = print.listTemplates(1).await().single()
        print.createTemplate(TemplateDetailInfo(1).apply { name = "小票58"; pageSize = 58 }).await()
        val small = print.listTemplates(1).await().first { it.name == "小票58" }
        // the service's deleteTemplate selects a template (v0/template/select), its deleteDevice deletes one
        print.deleteTemplate(small.templateId!!.toInt()).await()
        assertEquals("小票58", print.getPrintSetting().await().salesTemplate)
        assertTrue(fails { print.deleteDevice(small.templateId!!.toInt()).await() }.contains("正在使用"))
        print.deleteDevice(standard.templateId!!.toInt()).await()
        val job = print.printOrder(7L, PrintReq(1)).await()
        assertEquals(2, print.queryPrintJobStatus(job.jobId!!).await().status)
    }
}
