/*
 * Wraps a list of OperationLog entries in a single value.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class OperationLogResult(
    val list: List<OperationLog>
)
