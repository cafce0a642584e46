/*
 * Receives either loaded data of type T, or a failure with an optional throwable and message.
 */
package com.zenvidex.xstore.talrinor.home.data

interface IDataLoadCallback<in T> {

    fun onDataLoad(data: T)

    fun onDataLoadFail(exception: Throwable?, msg: String = "")

}
