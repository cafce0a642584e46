/*
 * Describes one listed task with its id, name, status, files, and success, failure and total
 * counts.
 */
package com.kotlin.altaria.data.protocol

data class TaskListResultItem(
    val createdAt:String?,
    val failedCount:Int?,
    val files:List<String>?,
    val name:String?,
    val status:Int?,
    val successCount:Int?,
    val taskId:Int?,
    val total:Int?
)
