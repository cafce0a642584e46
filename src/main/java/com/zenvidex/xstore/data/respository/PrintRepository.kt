/*
 * Singleton that creates one PrintApi proxy when first used and shares it with all callers.
 */
package com.zenvidex.xstore.data.respository

import app.api.PrintApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.ext.applySchedulers
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import io.reactivex.rxjava3.core.Observable

object PrintRepository {

    private val printApi=RetrofitFactory.getInstance().create(PrintApi::class.java)

    fun getPrintApi():PrintApi{
        return printApi
    }

    fun fetchPrintResult(url:String,id:Long):Observable<PrintResultInfo>{
        // The id is appended straight after url with no separator, so "print/" and 42 give
        // "print/42"; the stream then goes through applySchedulers.
        return printApi.getByUrl(url+id).applySchedulers()
    }
}
