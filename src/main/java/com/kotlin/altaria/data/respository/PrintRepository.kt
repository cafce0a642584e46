/*
 * Gives injectable access to the PrintApi print endpoints: printer settings and devices, tag print
 * settings and templates, order templates, print jobs and their status. The class holds no state.
 * Each method asks RetrofitFactory for a fresh PrintApi proxy, calls one endpoint with its
 * arguments unchanged and returns that Observable as is. Responses therefore stay wrapped in
 * BaseResp and no applySchedulers step runs, so the subscriber sets threading and unwraps the
 * body. PrintExportRepository differs: it shares one instance and applies applySchedulers.
 */
package com.kotlin.altaria.data.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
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

import app.api.PrintApi

import io.reactivex.rxjava3.core.Observable

import java.util.ArrayList

import javax.inject.Inject

class PrintRepository @Inject constructor() {
    /**
     * Forwards id to PrintApi.deleteDevice and returns that stream, typed as
     * BaseResp<PrintSettingInfo>.
     */
    fun getPrintSetting(id:Int) : Observable<BaseResp<PrintSettingInfo>> {
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .deleteDevice(id)
    }

    /**
     * Forwards id to PrintApi.deleteTemplate; the result is typed as BaseResp<PrintResultInfo>.
     */
    fun getPrintResult(id:Int):Observable<BaseResp<PrintResultInfo>>{
        return RetrofitFactory.getInstance()
            .create(PrintApi::class.java)
            .deleteTemplate(id)
    }

    /**
     * Takes no argument and reads through PrintApi.getPrintSetting; getPrintSetting above takes an
     * id and calls a different endpoint.
     */
    fun getDefaultPrintSetting():Observable<BaseResp<PrintSettingInfo>>{
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .getPrintSetting()
    }

    fun getPrintDevices(type:Int):Observable<BaseResp<PrintDeviceResult>>{
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .getDeviceList(type)
    }

    fun getTagPrintSetting():Observable<BaseResp<TagPrintSetting>> {
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .getTagPrintSetting()
    }

    fun getTagPrintInfoList() : Observable<BaseResp<List<TagPrintInfo>>> {
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .getTagTemplateList()
    }

    fun updateTagPrintInfo(id: Long, req: TagPrintInfo) : Observable<BaseResp<TagPrintInfo>> {
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .updateTagTemplate(id, req)
    }

    fun getTemplateDetail(id: Int) : Observable<BaseResp<TemplateDetailInfo>> {
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .getTemplateDetail(id)
    }

    fun getTemplateList(type: Int) : Observable<BaseResp<ArrayList<TemplateInfo>>>{
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .getTemplateList(type)
    }

    /**
     * Sends req to PrintApi.previewPrintOrder, while updateTemplateDetail sends the same type to
     * createTemplate and updateTemplateDetailById sends it with an id to updateTemplate.
     */
    fun addTemplateDetail(req: TemplateDetailInfo) : Observable<BaseResp<PrintResultInfo>>{
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .previewPrintOrder(req)
    }

    fun updateTemplateDetailById(id: Int, req: TemplateDetailInfo) : Observable<BaseResp<PrintResultInfo>>{
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .updateTemplate(id, req)
    }

    fun updateTemplateDetail(req: TemplateDetailInfo) : Observable<BaseResp<PrintResultInfo>>{
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .createTemplate(req)
    }

    fun savePrintSetting(setReq: PrintSetReq) : Observable<BaseResp<PrintSettingInfo>>{
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .savePrintDevice(setReq)
    }

    /**
     * selectPrintSetting and savePrintSetting both answer with BaseResp<PrintSettingInfo>, through
     * selectPrintDrive and savePrintDevice respectively.
     */
    fun selectPrintSetting( selectReq: PrintSelectReq) : Observable<BaseResp<PrintSettingInfo>>{
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .selectPrintDrive(selectReq)
    }

    fun getPrintResultByType(id:Int):Observable<BaseResp<PrintResultInfo>>{
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .selectTemplate(id)
    }
    /**
     * The id here is a Long, as in getPrintRecord and deletePrintRecord, whereas the setting and
     * template methods take Int ids.
     */
    fun executePrint(id:Long, req: PrintReq) :Observable<BaseResp<PrintResultInfo>>{
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .printSalesOrder(id,req)
    }

    /**
     * Reads through PrintApi.getTagPrintStatus; deletePrintRecord below calls getPrintJobStatus
     * with the same kind of Long id.
     */
    fun getPrintRecord(id:Long):Observable<BaseResp<PrintResultInfo>>{
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .getTagPrintStatus(id)
    }

    fun deletePrintRecord(id:Long):Observable<BaseResp<PrintResultInfo>>{
        return RetrofitFactory.getInstance()
                .create(PrintApi::class.java)
                .getPrintJobStatus(id)
    }
}
