/*
 * Declares Retrofit endpoints for print templates, printing and preview, printer devices and
 * settings, tag labels, statements, tasks and order export. Every fixed path starts with a slash,
 * so Retrofit resolves it from the host root and drops any path segment in the base URL. Calls go
 * to print-srv or pc-srv, and each returns an RxJava Observable of a BaseResp wrapper. Print
 * status and tag print status are fetched by a Long job id, and getByUrl takes a whole URL for
 * polling a result.
 */
package app.api

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.altaria.data.protocol.TaskListResultItem
import com.kotlin.altaria.data.protocol.print.EditTemplateRequest
import com.kotlin.altaria.data.protocol.print.ExportOrderDetailRequest
import com.kotlin.altaria.data.protocol.print.ExportOrderDetailResult
import com.kotlin.altaria.data.protocol.print.PreviewExportOrderRequest
import com.kotlin.altaria.data.protocol.print.PreviewExportOrderResult
import com.kotlin.altaria.data.protocol.print.PrintDeviceResult
import com.kotlin.altaria.data.protocol.print.PrintReq
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.altaria.data.protocol.print.PrintSelectReq
import com.kotlin.altaria.data.protocol.print.PrintSetReq
import com.kotlin.altaria.data.protocol.print.PrintSettingInfo
import com.kotlin.altaria.data.protocol.print.PrintStatementRequest
import com.kotlin.altaria.data.protocol.print.PrintStatementResult
import com.kotlin.altaria.data.protocol.print.TagPrintInfo
import com.kotlin.altaria.data.protocol.print.TagPrintSetting
import com.kotlin.altaria.data.protocol.print.Template
import com.kotlin.altaria.data.protocol.print.TemplateDetailInfo
import com.kotlin.altaria.data.protocol.print.TemplateInfo

import io.reactivex.rxjava3.core.Observable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Template and device ids are Int, while order, job and tag template ids are Long, so callers must
 * pass the matching type. Template create and update share TemplateDetailInfo as their body, and
 * the template list and device list filter by an Int type query. A value passed to getByUrl
 * replaces the base URL when it is absolute and is resolved against it when it is relative.
 */
interface PrintApi {

    /**
     * 获取模板列表
     */
    @GET("/web/print-srv/v0/template/list")
    fun getTemplateList(@Query("type") type:Int): Observable<BaseResp<ArrayList<TemplateInfo>>>

    /**
     * 创建模板
     */
    @POST("/web/print-srv/v1/template/create")
    fun createTemplate(@Body req:TemplateDetailInfo): Observable<BaseResp<PrintResultInfo>>

    /**
     * 更新模板
     */
    @PUT("/web/print-srv/v1/template/update/{templateId}")
    fun updateTemplate(@Path("templateId") id:Int,@Body req:TemplateDetailInfo): Observable<BaseResp<PrintResultInfo>>

    /**
     * 启用模板
     */
    @PUT("/web/print-srv/v0/template/select/{templateId}")
    fun selectTemplate(@Path("templateId") id:Int): Observable<BaseResp<PrintResultInfo>>

    /**
     * 删除模板
     */
    @DELETE("/web/print-srv/v0/template/delete/{templateId}")
    fun deleteTemplate(@Path("templateId") id:Int): Observable<BaseResp<PrintResultInfo>>

    /**
     * 模板详情
     */
    @GET("/web/print-srv/v0/template/get/{templateId}")
    fun getTemplateDetail(@Path("templateId") id:Int): Observable<BaseResp<TemplateDetailInfo>>

    /**
     * 点击打印按钮，返回打印结果
     */
    @POST("/web/print-srv/v3/print/so-print/{orderId}")
    fun printSalesOrder(@Path("orderId") id:Long,@Body req:PrintReq): Observable<BaseResp<PrintResultInfo>>

    /**
     * 点击打印预览按钮，返回打印预览信息供app渲染
     */
    @POST("/web/print-srv/v3/print/so-print-preview/{orderId}")
    fun previewPrintOrder(@Body req:TemplateDetailInfo): Observable<BaseResp<PrintResultInfo>>

    /**
     * 保存手机端打印机配置
     */
    @POST("/web/print-srv/v0/print/device-set")
    fun savePrintDevice(@Body req: PrintSetReq): Observable<BaseResp<PrintSettingInfo>>

    /**
     * 轮询打印状态
     */
    @GET("/web/print-srv/v0/print/job-status/{jobId}")
    fun getPrintJobStatus(@Path("jobId") id: Long): Observable<BaseResp<PrintResultInfo>>

    /**
     * 设备选择
     */
    @POST("/web/print-srv/v0/print/drive-select")
    fun selectPrintDrive(@Body req: PrintSelectReq): Observable<BaseResp<PrintSettingInfo>>

    /**
     * 轮询result
     */
    @GET
    fun getByUrl(@Url url: String): Observable<BaseResp<PrintResultInfo>>

    /**
     * 获得打印配置
     */
    @GET("/web/print-srv/v0/print/setting")
    fun getPrintSetting(): Observable<BaseResp<PrintSettingInfo>>

    /**
     * 删除打印设备
     */
    @DELETE("/web/print-srv/v0/print/device-del/{id}")
    fun deleteDevice(@Path("id") id:Int): Observable<BaseResp<PrintSettingInfo>>

    /**
     * 根据打印机类型获取打印机设备列表
     */
    @GET("/web/print-srv/v1/print/device-list")
    fun getDeviceList(@Query("type") type:Int): Observable<BaseResp<PrintDeviceResult>>


    /**
     *获取标签模板列表
     */
    @GET("/web/print-srv/v0/tag-template/list")
    fun getTagTemplateList(): Observable<BaseResp<List<TagPrintInfo>>>

    /**
     *获取标签打印设置
     */
    @GET("/web/print-srv/v0/tag-template/setting")
    fun getTagPrintSetting(): Observable<BaseResp<TagPrintSetting>>

    /**
     *获取标签打印状态
     */
    @GET("/web/print-srv/v0/tag-template/printStatus/{jobId}")
    fun getTagPrintStatus(@Path("jobId") id: Long): Observable<BaseResp<PrintResultInfo>>

    /**
     * Posts a statement print request; unlike the order print endpoints, it has no id in the path
     * and returns its own PrintStatementResult.
     */
    @POST("/web/print-srv/v0/print/billOrder")
    fun printStatement(@Body request: PrintStatementRequest): Observable<BaseResp<PrintStatementResult>>

    /**
     * The type and limit query values are fixed in the path, so every call sends the same filter
     * with limit 100 and takes no arguments.
     */
    @GET("/web/pc-srv/v0/task/list?type=2&limit=100")
    fun getTaskList(): Observable<BaseResp<List<TaskListResultItem>>>


    /**
     * Updates one tag template by its Long id, with a full TagPrintInfo as the body, the same type
     * the tag template list returns.
     */
    @PUT("/web/print-srv/v0/tag-template/update/{tagTemplateId}")
    fun updateTagTemplate(@Path("tagTemplateId") id:Long,@Body req:TagPrintInfo): Observable<BaseResp<TagPrintInfo>>

    /**
     * Looks up a pc-srv template by a String type query, unlike the Int type used by
     * getTemplateList.
     */
    @GET("/web/pc-srv/v0/TemplateField/FindTemplateByTemType")
    fun findTemplateByType(@Query("templateType") type: String): Observable<BaseResp<Template>>

    /**
     * Saves template edits; the response body is typed as Any, so callers can rely only on the
     * BaseResp wrapper.
     */
    @POST("/web/pc-srv/v0/TemplateField/EditTemplate")
    fun editTemplate(@Body request: EditTemplateRequest): Observable<BaseResp<Any>>

    /**
     * Previews an order detail goods export; its request and result types are separate from those
     * of the export call below.
     */
    @POST("/web/pc-srv/v0/Order/PreviewExportOrderDetailGoods")
    fun previewExportOrder(@Body request: PreviewExportOrderRequest): Observable<BaseResp<PreviewExportOrderResult>>

    /**
     * Runs the order detail goods export with its own request type.
     */
    @POST("/web/pc-srv/v0/Order/ExportOrderDetailGoods")
    fun exportOrderDetail(@Body request: ExportOrderDetailRequest): Observable<BaseResp<ExportOrderDetailResult>>

}
