/*
 * Declares the goods-attribute calls (create, list, fetch one), each returning an RxJava 3
 * Observable of its response bean. The companion holds a mock gateway base URL and the relative
 * endpoint paths, each built from BASE_PATH.
 */
package com.kotlin.goodscenter.service

import com.kotlin.goodscenter.data.protocol.AttrBean
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.data.protocol.AttrBeanReq

import io.reactivex.rxjava3.core.Observable

/**
 * 商品属性
 *
 */
interface AttrApi {

    /**
     * These are compile-time string constants, and every path is BASE_PATH plus a v1 suffix. For
     * example, SAVE_PATH resolves to "web/goods-srv/v1/Attr/Save", so editing BASE_PATH moves all
     * paths here but not the absolute mock gateway URL.
     */
    companion object {
        //mock网关
        const val MOCK_BASE_URL = "http://mock.shop.example/mock/5d9da67476229f0e8b257ada/xstore-goods/"

        //基础目录
        const val BASE_PATH = "web/goods-srv/"

        //创建商品属性
        const val SAVE_PATH = BASE_PATH + "v1/Attr/Save"

        //获取商品属性列表
        const val GET_LIST_PATH = BASE_PATH + "v1/Attr/GetList"
        //获取商品属性详情
        const val GET_PATH = BASE_PATH + "v1/Attr/Get"

        //删除商品属性
        const val DELETE_PATH = BASE_PATH + "v1/Attr/Delete"
        //删除商品属性子项
        const val DELETE_OPTION_PATH = BASE_PATH + "v1/Attr/DeleteOption"
        //移动商品属性
        const val MOVE_POSITION_AFTER_PATH = BASE_PATH + "v1/Attr/MovePositionAfter"
    }

    /**
     * 创建商品属性
     */
    fun save(attrBeanReq: AttrBeanReq): Observable<AttrBean>

    /**
     * Takes the same request bean and yields the same AttrBean type as save, but the endpoint is
     * passed in by the caller rather than fixed by the method.
     */
    fun saveToUrl(url: String, attrBeanReq: AttrBeanReq): Observable<AttrBean>

    /**
     * 获取商品属性列表
     */
    fun getAttrInfo(): Observable<AttrBeanInfo>

    /**
     * 获取商品属性详情
     */
    fun getAttr(attrId: String?): Observable<AttrBean>
}
