/*
 * Holds user, company, contact, role and permission data in one mutable, Serializable data class.
 * Every field is nullable and defaults to null, except the two verification flags, which default
 * to BooleanStringType.FALSE's key string.
 */
package com.kotlin.business.data.business

import com.kotlin.base.data.utils.BooleanStringType
import java.io.Serializable

/**
 * equals, hashCode and copy cover all 17 constructor fields. Because every field is a var,
 * changing one alters the hashCode, so an instance stored in a hashed collection should not be
 * mutated afterwards.
 */
data class AccountInfoBean(
    var companyCode: Long? = null,
    /**
     * 公司ID
     */
    var companyId: Long? = null,
    /**
     * 公司名称
     */
    var companyName: String? = null,
    /**
     * 公司Logo路径
     */
    var logo: String? = null,


    var email: String? = null,
    /**
     * 邮箱是否已认证
     * @see com.kotlin.base.data.utils.BooleanStringType
     */
    var emailIsVerified: String? = BooleanStringType.FALSE.key,
    /**
     * 头像地址
     */
    var headImgUrl:String? = null,
    /**
     * 菜单列表
     */
    var menu:List<String>? = null,
    /**
     * 电话
     */
    var mobile:String? = null,
    /**
     * 电话是否已认证
     * @see com.kotlin.base.data.utils.BooleanStringType
     */
    var mobileIsVerified:String? = BooleanStringType.FALSE.key,
    /**
     * 名字
     */
    var name:String? = null,
    /**
     * 用户Id
     */
    var userId:String?=null,
    /**
     * 权限列表
     */
    var permissions:List<String>? = null,
    /**
     * 角色Id
     */
    var roleId:Long? = null,
    /**
     * 角色名
     */
    var roleTitle:String? = null,

    var wechat:String? = null,

    var devices:List<String>? = null
):Serializable
