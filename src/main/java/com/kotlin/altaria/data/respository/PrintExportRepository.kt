/*
 * Wraps the print and export endpoints of PrintApi as RxJava streams: export-order preview and
 * detail, template lookup and edit, and the export task list. One PrintApi instance is shared by
 * every method. Each call forwards its argument unchanged and returns the api stream after
 * applySchedulers, whose output is the type each method declares.
 */
package com.kotlin.altaria.data.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.altaria.data.protocol.TaskListResultItem
import com.kotlin.altaria.data.protocol.print.EditTemplateRequest
import com.kotlin.altaria.data.protocol.print.ExportOrderDetailRequest
import com.kotlin.altaria.data.protocol.print.ExportOrderDetailResult
import com.kotlin.altaria.data.protocol.print.PreviewExportOrderRequest
import com.kotlin.altaria.data.protocol.print.PreviewExportOrderResult
import com.kotlin.altaria.data.protocol.print.Template

import app.api.PrintApi

import io.reactivex.rxjava3.core.Observable

import com.kotlin.base.ext.applySchedulers

import retrofit2.http.Body

object PrintExportRepository {
    /**
     * Built once when the object is first touched and reused by every call; PrintRepository
     * instead creates PrintApi anew on each call.
     */
    private val api = RetrofitFactory.getInstance().create(PrintApi::class.java)

    /**
     * 预览打印导出单
     */
    fun previewExportOrder(request: PreviewExportOrderRequest): Observable<PreviewExportOrderResult> {
        return api.previewExportOrder(request).applySchedulers()
    }

    /**
     * 获取打印模版
     */
    fun getTemplate(templateType: String): Observable<Template> {
        // templateType is sent to findTemplateByType as given; saveTemplate writes an
        // EditTemplateRequest through editTemplate.
        return api.findTemplateByType(templateType).applySchedulers()
    }

    /**
     * 编辑打印模板
     */
    fun saveTemplate(@Body request: EditTemplateRequest): Observable<Any> {
        return api.editTemplate(request).applySchedulers()
    }

    /**
     * 获取导出单
     */
    fun getExportOrderDetail(request: ExportOrderDetailRequest): Observable<ExportOrderDetailResult> {
        return api.exportOrderDetail(request).applySchedulers()
    }

    /**
     * 获取导出列表
     */
    fun getTaskList(): Observable<List<TaskListResultItem>> {
        return api.getTaskList().applySchedulers()
    }
}
