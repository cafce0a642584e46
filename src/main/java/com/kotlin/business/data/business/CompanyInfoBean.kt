/*
 * Holds a company's profile, location, media, contact and subscription details as a mutable,
 * serializable record whose fields all default to null, except isActive, which defaults to false.
 * clearNetTempData removes the period, staffing, status and display-name values while keeping the
 * rest.
 */
package com.kotlin.business.data.business

import java.io.Serializable

/**
 * 公司信息
 */
data class CompanyInfoBean(
    var companyId: String? = null,//	公司Id
    var companyCode: Long? = null,
    var about: String? = null,//	公司介绍
    var address: String? = null,//	详细地址
    var areaCode: Long? = null,//	地区代码	
    var companyName: String? = null,//	公司名称
    var images: List<String>? = null,//	图片列表
    var boards: List<String>? = null,
    var industryCode: Long? = null,//	行业代码
    var lat: Double? = null,//	纬度
    var lng: Double? = null,//	经度
    var logo: String? = null,//	Logo
    var source: Long? = null,//	来源
    var areaName: List<String>? = null,
    var dueDays: Long? = null,//到期倒计时
    var endTime: String? = null,//	结束时间	
    var industryName: String? = null,//	行业名称	
    var staffs: Long? = null,//	员工数
    var startTime: String? = null,//	开始时间
    var status: Long? = null,//	状态
    var isActive: Boolean?=false,
    var registerId:String?=null,
    var mobile: String? = null//电话
): Serializable {

    /**
     * Nulls nine fields and leaves the ids, codes, description, address, coordinates, logo,
     * source, images, boards and mobile as they are.
     */
    fun clearNetTempData(){
        this.dueDays=null
        this.startTime=null
        this.endTime=null
        this.staffs=null
        this.status=null
        this.industryName=null
        this.areaName=null
        this.registerId=null
        // Sets null rather than the constructor default false, so a cleared bean differs from a
        // freshly built one here.
        this.isActive=null
    }

}
