/*
 * Declares the print-service calls for print settings, printer devices, receipt templates, tag
 * templates, order printing and print-job status, with the paths they use. Paths with braces such
 * as {orderId} or {jobId} carry a placeholder for the caller's value. The job-status paths also
 * exist as bare prefixes ending in a slash. Device and template ids are Int, while order, tag and
 * job ids are Long.
 */
package com.kotlin.altaria.service

import com.kotlin.altaria.data.protocol.print.PrintDeviceResult
import com.kotlin.altaria.data.protocol.print.PrintReq
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.altaria.data.protocol.print.PrintSelectReq
import com.kotlin.altaria.data.protocol.print.PrintSetReq
import com.kotlin.altaria.data.protocol.print.PrintSettingInfo
import com.kotlin.altaria.data.protocol.print.TagPrintInfo
import com.kotlin.altaria.data.protocol.print.TagPrintSetting
import com.kotlin.altaria.data.protocol.print.TemplateDetailInfo
import com.kotlin.altaria.data.protocol.print.TemplateInfo

import io.reactivex.rxjava3.core.Observable

import java.util.ArrayList

interface PrintApi {

    companion object {
        /**
         * Unlike the goods and config prefixes, this one starts with a slash, so every print path
         * below is absolute rather than relative.
         */
        const val baseUrl = "/web/print-srv/"
        const val settingPath = "${baseUrl}v0/print/setting"

        // 保存打印机设置
        const val deviceSetPath = "${baseUrl}v0/print/device-set"

        // 删除打印机
        const val deviceDeletePath = "${baseUrl}v0/print/device-del/{id}"

        // 获取打印机列表
        const val deviceListPath = "${baseUrl}v1/print/device-list"

        // 获取打印机驱动列表
        const val driveSelectPath = "${baseUrl}v0/print/drive-select"

        // 打印销售单据
        const val soPrintPath = "${baseUrl}v3/print/so-print/{orderId}"

        // 销售单据打印预览
        const val soPrintPreviewPath = "${baseUrl}v3/print/so-print-preview/{orderId}"

        // 查询标签打印任务状态
        const val tagPrintStatusPath = "${baseUrl}v0/tag-template/printStatus/{jobId}"

        // 查询任务状态
        const val jobStatusPath = "${baseUrl}v0/print/job-status/{jobId}"

        // 根据打印基路径查询任务状态
        const val jobStatusBasePath = "${baseUrl}v0/print/job-status/"

        // 根据打印基路径查询标签打印任务状态
        const val tagPrintStatusBasePath = "${baseUrl}v0/tag-template/printStatus/"

        // 创建模板
        const val templateCreatePath = "${baseUrl}v1/template/create"

        // 删除模板
        const val templateDeletePath = "${baseUrl}v0/template/delete/{templateId}"

        // 更新模板
        const val templateUpdatePath = "${baseUrl}v1/template/update/{templateId}"

        // 获取模板详情
        const val templateGetPath = "${baseUrl}v0/template/get/{templateId}"

        // 获取模板条目
        const val templateListPath = "${baseUrl}v0/template/list"

        // 选中模板
        const val templateSelectPath = "${baseUrl}v0/template/select/{templateId}"

        // 获取标签模板列表
        const val tagTemplateListPath = "${baseUrl}v0/tag-template/list"

        // 更新标签模板
        const val tagTemplateUpdatePath = "${baseUrl}v0/tag-template/update/{tagTemplateId}"
        /**
         * Has no placeholder, so reading the tag template setting needs no id.
         */
        const val tagTemplateSettingPath = "${baseUrl}v0/tag-template/setting"

    }

    /**
     * 获取打印设置
     */
    fun getPrintSetting(): Observable<PrintSettingInfo>

    /**
     * Takes an Int id. A Long order or job id above Int.MAX_VALUE cannot be passed here without
     * overflow.
     */
    fun getPrintSettingById(id: Int): Observable<PrintSettingInfo>

    fun savePrintSetting(setReq: PrintSetReq): Observable<PrintSettingInfo>

    fun selectPrintSetting(selectReq: PrintSelectReq): Observable<PrintSettingInfo>



    /**
     * 获取打印机列表
     */
    fun listPrintDevices(type: Int): Observable<PrintDeviceResult>

    /**
     * Returns the tag printers as a bare list, unlike listPrintDevices, which wraps its devices in
     * PrintDeviceResult.
     */
    fun listTagPrints(): Observable<List<TagPrintInfo>>

    fun printTag(id: Long, req: TagPrintInfo): Observable<TagPrintInfo>

    fun deleteDevice(id: Int): Observable<PrintResultInfo>

    fun createTemplate(req: TemplateDetailInfo): Observable<PrintResultInfo>

    fun deleteTemplate(id: Int): Observable<PrintResultInfo>

    /**
     * Returns java.util.ArrayList, a mutable type, so a caller may sort or edit the list it
     * receives.
     */
    fun listTemplates(type: Int): Observable<ArrayList<TemplateInfo>>

    fun getTemplate(id: Int): Observable<TemplateDetailInfo>

    /**
     * Only update carries the template id. createTemplate and saveTemplateDetail take the same
     * TemplateDetailInfo without one.
     */
    fun updateTemplate(id: Int, req: TemplateDetailInfo): Observable<PrintResultInfo>

    fun saveTemplateDetail(req: TemplateDetailInfo): Observable<PrintResultInfo>

    fun printOrder(id: Long, req: PrintReq): Observable<PrintResultInfo>

    /**
     * Order printing and both status queries share PrintResultInfo, so one result handler can
     * follow a job from submission to its status.
     */
    fun queryPrintJobStatus(id: Long): Observable<PrintResultInfo>

    fun queryTagPrintStatus(id: Long): Observable<PrintResultInfo>


    fun getTagTemplateSetting(): Observable<TagPrintSetting>


}
