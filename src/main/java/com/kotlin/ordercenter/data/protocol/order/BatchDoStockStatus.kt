/*
 * Reports progress of a batch stock job as success and failure counts out of totalNum, with
 * jobStatus matching a companion code.
 */
package com.kotlin.ordercenter.data.protocol.order

data class BatchDoStockStatus(val failedNum: Int,
                              val jobStatus: Int,
                              val successNum: Int,
                              val totalNum: Int){
    companion object{
        //尚未开始
        const val JOB_STATUS_NOT_STARTED = 0
        //进行中
        const val JOB_STATUS_ON_THE_WAY = 1
        //已完成
        const val JOB_STATUS_COMPLETED = 2
    }
}
