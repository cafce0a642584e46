/*
 * Declares the login, registration and device-binding calls as RxJava Observables and builds their
 * endpoint strings at runtime from BaseConstant.passportUrl. Every method takes the endpoint as
 * its first argument, so callers pick one of the companion strings for each request. Those strings
 * are fixed once the companion has been initialised.
 */
package com.kotlin.usercenter.service

import com.kotlin.base.common.BaseConstant
import com.kotlin.usercenter.data.protocol.login.DeviceBindReq
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.data.protocol.login.LoginReq
import com.kotlin.usercenter.data.protocol.login.RegisterInfoReq
import com.kotlin.usercenter.data.protocol.login.RegisterReq
import com.kotlin.usercenter.data.protocol.login.VerifyImgInfo
import io.reactivex.rxjava3.core.Observable

interface LoginService {
    /**
     * Sends a bare Int mode with the path rather than a request object.
     */
    fun loginByMode(path: String, mode: Int): Observable<LoginInfo>

    fun getVerifyImage(path: String): Observable<VerifyImgInfo>

    fun login(path: String, loginReq: LoginReq): Observable<LoginInfo>

    fun register(path: String, loginReq: RegisterReq): Observable<LoginInfo>

    fun registerInfo(path: String, loginReq: RegisterInfoReq): Observable<LoginInfo>

    fun bindDevice(url: String, deviceBindReq: DeviceBindReq): Observable<LoginInfo>

    fun loginByPhone(path: String, loginReq: LoginReq): Observable<LoginInfo>

    /**
     * Declared as var and filled in init instead of const val. The values come from
     * BaseConstant.passportUrl, read once when the companion is first initialised, so later
     * changes to it do not reach these strings.
     */
    companion object {
        var baseUrl: String
        var registerQuickConfirm: String
        var registerSendCode: String
        var registerCheckCode: String
        var registerCompany: String
        var registerCaptcha: String
        var loginDevice: String
        var loginQuick: String
        var loginSendCode: String
        var loginCheckCode: String
        var loginWechat: String
        var loginWechatBindQuickConfirm: String
        var loginWechatBindSendCode: String
        var loginWechatBindCheckCode: String
        var loginConfirm: String
        var logout: String
        var authRefresh: String

        // All endpoints are built on the base URL taken from BaseConstant
        init {
            // baseUrl must be assigned first because every following line concatenates it; with a
            // base of B, loginQuick becomes B followed by v0/login/quick. Reassigning baseUrl
            // afterwards leaves the other strings unchanged.
            baseUrl = BaseConstant.passportUrl
            registerQuickConfirm = baseUrl + "v0/register/quickConfirm"
            registerSendCode = baseUrl + "v0/register/sendCode"
            registerCheckCode = baseUrl + "v0/register/checkCode"
            registerCompany = baseUrl + "v0/register/company"
            registerCaptcha = baseUrl + "v0/register/captcha"
            loginDevice = baseUrl + "v0/login/device"
            loginQuick = baseUrl + "v0/login/quick"
            loginSendCode = baseUrl + "v0/login/sendCode"
            loginCheckCode = baseUrl + "v0/login/checkCode"
            loginWechat = baseUrl + "v0/login/wechat"
            loginWechatBindQuickConfirm = baseUrl + "v0/login/wechatBindQuickConfirm"
            loginWechatBindSendCode = baseUrl + "v0/login/wechatBindSendCode"
            loginWechatBindCheckCode = baseUrl + "v0/login/wechatBindCheckCode"
            loginConfirm = baseUrl + "v0/login/confirm"
            logout = baseUrl + "v0/logout"
            authRefresh = baseUrl + "v0/auth/refresh"
        }
    }
}
