/*
 * Handles login, registration, verify-image and device-binding calls: callers pass an endpoint
 * path with each request and get the repository's Observable back. Nothing is cached or altered on
 * the way, so any retry or error handling comes from the repository and applySchedulers.
 */
package app.service.impl2

import com.kotlin.usercenter.data.protocol.login.DeviceBindReq
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.data.protocol.login.LoginReq
import com.kotlin.usercenter.data.protocol.login.RegisterInfoReq
import com.kotlin.usercenter.data.protocol.login.RegisterReq
import com.kotlin.usercenter.data.protocol.login.VerifyImgInfo
import com.kotlin.usercenter.data.respository.LoginRegisterRepository
import com.kotlin.usercenter.service.LoginService
import com.kotlin.base.ext.applySchedulers
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

/**
 * Bound as LoginService. Every call forwards to LoginRegisterRepository and is wrapped with
 * applySchedulers.
 */
class UserServiceImpl @Inject constructor() : LoginService {

    /**
     * Set by Dagger members injection; calling any method on an instance that was not injected
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository: LoginRegisterRepository



    /**
     * login goes to loginSecondary, while loginByPhone goes to repository.login; check this
     * crossing before editing either method.
     */
    override fun login(path:String, loginReq: LoginReq): Observable<LoginInfo> {
        return repository.loginSecondary(path,loginReq).applySchedulers()
    }

    override fun loginByPhone(path:String, loginReq: LoginReq): Observable<LoginInfo> {
        return repository.login(path,loginReq).applySchedulers()
    }

    override fun register(path:String, registerReq: RegisterReq): Observable<LoginInfo> {
        return repository.register(path,registerReq).applySchedulers()
    }

    /**
     * register takes RegisterReq and registerInfo takes RegisterInfoReq; both answer with
     * LoginInfo, like every login call here.
     */
    override fun registerInfo(path:String, registerReq: RegisterInfoReq): Observable<LoginInfo> {
        return repository.registerInfo(path,registerReq).applySchedulers()
    }

    override fun getVerifyImage(path:String): Observable<VerifyImgInfo> {
        return repository.getVerifyImg(path).applySchedulers()
    }

    override fun bindDevice(path:String, deviceBindReq: DeviceBindReq): Observable<LoginInfo> {
        return repository.bindDevice(path,deviceBindReq).applySchedulers()
    }

    /**
     * mode is an Int passed through as is; this layer does not check its range.
     */
    override fun loginByMode(path: String, mode: Int): Observable<LoginInfo> {
        return repository.loginByMode(path,mode).applySchedulers()
    }

}
