/*
 * Sends login, registration and device-binding requests through LoginApi and returns Observables
 * of BaseResp<LoginInfo>. bindDevice, login, register and registerInfo attach headers from
 * buildHeaders, which sets or drops a bearer Authorization entry from the stored "token"
 * preference right before each request. getVerifyImg, loginSecondary and loginByMode send no
 * header map. The map is a field, so every header-carrying call shares and changes the same
 * HashMap.
 */
package com.kotlin.usercenter.data.respository

import app.api3.LoginApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.usercenter.data.protocol.login.DeviceBindReq
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.data.protocol.login.LoginReq
import com.kotlin.usercenter.data.protocol.login.RegisterInfoReq
import com.kotlin.usercenter.data.protocol.login.RegisterReq
import com.kotlin.usercenter.data.protocol.login.VerifyImgInfo

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

class LoginRegisterRepository @Inject constructor() {

    /**
     * Kept across calls and handed to LoginApi as-is. buildHeaders only touches Authorization, so
     * any other entry a caller puts here is sent with every later header-carrying request.
     */
    var headers: HashMap<String, String> = hashMapOf()

    /**
     * Headers are built at call time, so a token saved after an earlier login is picked up here.
     */
    fun bindDevice(
        path: String,
        deviceBindReq: DeviceBindReq
    ): Observable<BaseResp<LoginInfo>> {
        return RetrofitFactory.instance.create(LoginApi::class.java)
            .bindDevice(
                buildHeaders(),
                path,
                deviceBindReq
            )
    }

    fun login(
        path: String,
        loginReq: LoginReq
    ): Observable<BaseResp<LoginInfo>> {
        return RetrofitFactory.instance.create(LoginApi::class.java)
            .loginWithHeaders(
                buildHeaders(),
                path,
                loginReq
            )
    }

    fun register(
        path: String,
        registerReq: RegisterReq
    ): Observable<BaseResp<LoginInfo>> {
        return RetrofitFactory.instance.create(LoginApi::class.java)
            .register(
                buildHeaders(),
                path,
                registerReq
            )
    }

    fun registerInfo(
        path: String,
        registerInfoReq: RegisterInfoReq
    ): Observable<BaseResp<LoginInfo>> {
        return RetrofitFactory.instance.create(LoginApi::class.java)
            .submitRegisterInfo(
                buildHeaders(),
                path,
                registerInfoReq
            )
    }

    fun getVerifyImg(path: String): Observable<BaseResp<VerifyImgInfo>> {
        return RetrofitFactory.instance.create(LoginApi::class.java)
            .getVerifyImage(path)
    }

    //获取header列表
    fun buildHeaders(): MutableMap<String, String> {
        // The token is read on every build and never cached, so a changed or cleared token takes
        // effect on the next request.
        val useToken = AppPrefsUtils.getString("token")
        // A blank token (empty or only whitespace) removes the header instead of sending a bare
        // "Bearer ". For example, token "abc" yields Authorization: Bearer abc.
        if (useToken.isNotBlank()) {
            headers["Authorization"] = "Bearer $useToken"
        } else {
            headers.remove("Authorization")
        }
        // Returns the field itself, not a copy, so LoginApi receives the live shared map.
        return headers
    }


    fun loginSecondary(
        path: String,
        loginReq: LoginReq
    ): Observable<BaseResp<LoginInfo>> {
        // Uses the same LoginReq as login, but calls LoginApi.login, which takes no header map, so
        // no Authorization is attached.
        return RetrofitFactory.instance.create(LoginApi::class.java)
            .login(
                path,
                loginReq
            )
    }

    //切换登陆
    fun loginByMode(
        path: String,
        mode: Int
    ): Observable<BaseResp<LoginInfo>> {
        // mode is sent as an Int alongside path, and no headers are attached here either.
        return RetrofitFactory.instance.create(LoginApi::class.java)
            .loginByMode(path, mode)

    }

}
