/*
 * Carries barcode generation progress: total to generate, task flag, status, success and failure
 * counts, and total goods, all nullable.
 */
package com.kotlin.altaria.data.protocol

data class BarcodeCreateStatus(
    var needMatchBarcodeSum:Long?=null, //需要生成条码的总数
    var isTask:Int?=null, //是否有任务
    var status:Int?=null,
    var successCount:Long?=null,  //成功生成的商品条码数量
    var failedCount:Long?=null,   //生成失败的商品条码数量
    var sumCount:Long?=null   //商品总数
)
