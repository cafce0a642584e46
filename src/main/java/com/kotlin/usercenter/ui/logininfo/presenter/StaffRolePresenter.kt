/*
 * Sends staff, role, permission and authorization-element requests and hands the answers to a
 * StaffCallback view. Most methods follow one flow: check the network, show loading, then
 * subscribe through subscribeWithLifecycle with a BaseObserver tied to the view and
 * lifecycleProvider, and pass the result to a callback tagged with the caller's path string.
 * Errors hide loading and go to one of two onError overloads, chosen by whether the throwable is a
 * BaseException. deleteRole instead returns the Observable for the caller to subscribe to.
 * loadStaffDetail uses a fixed path and shows no loading.
 */
package com.kotlin.usercenter.ui.logininfo.presenter

import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.ext.subscribeWithLifecycle
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.business.service.AuthorizationService
import com.kotlin.usercenter.data.protocol.staff.CommonStaffResp
import com.kotlin.usercenter.data.protocol.staff.CreateStaffResp
import com.kotlin.usercenter.data.protocol.staff.PermissionBean
import com.kotlin.usercenter.data.protocol.staff.RoleBean
import com.kotlin.usercenter.data.protocol.staff.RoleBeanReq
import com.kotlin.usercenter.data.protocol.staff.RoleBeanResp
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.kotlin.usercenter.data.protocol.staff.StaffUserBeanReq
import com.kotlin.usercenter.data.protocol.staff.StaffUserResult
import com.kotlin.usercenter.service.StaffService
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject
import usercenter.callback.StaffCallback

/**
 * The view and lifecycleProvider come from BasePresenter, so the view must be attached before any
 * load method runs.
 */
class StaffRolePresenter @Inject constructor():BasePresenter<StaffCallback>(){
    /**
     * A lateinit field that must be injected before first use, or reading it throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var staffService: StaffService
    @Inject
    lateinit var authorizationService: AuthorizationService

    /**
     * Returns null when offline, so callers must null-check. No loading or error handling happens
     * here; the caller that subscribes owns both. The path argument is not read.
     */
    fun deleteRole(path:String,id:Long): Observable<RoleBeanResp>? {
        if (!checkNetwork()) {
            return null
        }
        return staffService.deleteRole(id)
    }
    /**
     * groupName is passed straight to commonGetAuthorizationElements; path only tags the
     * callbacks.
     */
    fun loadAuthorizationElements(path:String,groupName: String) {
        if (!checkNetwork()) {
            return
        }
        // Loading is shown before subscribing. Only onError here hides it.
        view.showLoading(true)
        subscribeWithLifecycle(
            authorizationService.commonGetAuthorizationElements(groupName)
            ,object : BaseObserver<AuthorizationElements>(view) {
                // A BaseException supplies its msg and status, giving onError(msg, path, status).
                // Any other throwable goes whole to onError(path, e). The two overloads take path
                // in different positions.
                override fun onError(e: Throwable) {
                    view.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }

                // Passing path back lets one view tell which request this answer belongs to.
                override fun onNext(data: AuthorizationElements) {
                    view.onAuthorizationElementsResult(path, data)
                }
            },
            lifecycleProvider
        )
    }
    /**
     * Fetches the permission list and hands it to onPermissionList, using the same error split as
     * the other loaders.
     */
    fun loadPermissions(path:String) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        subscribeWithLifecycle(
            staffService.getPermissions()
            ,object : BaseObserver<List<PermissionBean>>(view) {
                override fun onError(e: Throwable) {
                    view.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }

                override fun onNext(data: List<PermissionBean>) {
                    view?.onPermissionList(path, data)
                }
            },
            lifecycleProvider
        )
    }
    /**
     * Fetches all roles and passes the list to onRoleList.
     */
    fun loadRoles(path:String){
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        subscribeWithLifecycle(
            staffService.getRoles()
            ,object : BaseObserver<List<RoleBean>>(view) {
                override fun onError(e: Throwable) {
                    view.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }

                override fun onNext(result: List<RoleBean>) {
                    view?.onRoleList(path, result)
                }
            },
            lifecycleProvider
        )
    }
    /**
     * The whole StaffUserResult goes to onStaffList, not a bare list.
     */
    fun loadStaffList(path:String){
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        subscribeWithLifecycle(
            staffService.getStaffResult()
            ,object : BaseObserver<StaffUserResult>(view) {
                override fun onError(e: Throwable) {
                    view.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }

                override fun onNext(staffList: StaffUserResult) {
                    view?.onStaffList(path, staffList)
                }
            },
            lifecycleProvider
        )
    }
    /**
     * The request body is posted unchanged. Success lands in onRoleDetail, the same callback
     * updateRole uses, so only path tells create from update.
     */
    fun createRole(path:String,roleBeanReq: RoleBeanReq){
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        subscribeWithLifecycle(
            staffService.postRole(roleBeanReq)
            ,object : BaseObserver<RoleBeanResp>(view) {
                override fun onError(e: Throwable) {
                    view.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }

                override fun onNext(result: RoleBeanResp) {
                    view?.onRoleDetail(path, result)
                }
            },
            lifecycleProvider
        )
    }
    /**
     * id selects the role to overwrite with roleBeanReq. The reply goes to onRoleDetail.
     */
    fun updateRole(path:String, id:Long,roleBeanReq: RoleBeanReq){
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        subscribeWithLifecycle(
            staffService.updateRole(id,roleBeanReq)
            ,object : BaseObserver<RoleBeanResp>(view) {
                override fun onError(e: Throwable) {
                    view.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }

                override fun onNext(result: RoleBeanResp) {
                    view?.onRoleDetail(path, result)
                }
            },
            lifecycleProvider
        )
    }
    /**
     * A CreateStaffResp goes to onStaffCreated, unlike updateStaff, which reports through
     * onStaffResult.
     */
    fun createStaff(path:String, staffUserBeanReq: StaffUserBeanReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        subscribeWithLifecycle(
            staffService.createStaff(staffUserBeanReq)
            ,object : BaseObserver<CreateStaffResp>(view) {
                override fun onError(e: Throwable) {
                    view.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }

                override fun onNext(staffUser: CreateStaffResp) {
                    view?.onStaffCreated(path, staffUser)
                }
            },
            lifecycleProvider
        )
    }
    /**
     * id and the request body go to staffService.updateStaff. The CommonStaffResp is forwarded to
     * onStaffResult.
     */
    fun updateStaff(path:String, id: Long, staffUserBeanReq: StaffUserBeanReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        subscribeWithLifecycle(
            staffService.updateStaff(id,staffUserBeanReq)
            ,object : BaseObserver<CommonStaffResp>(view) {
                override fun onError(e: Throwable) {
                    view.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }

                override fun onNext(staffUser: CommonStaffResp) {
                    view?.onStaffResult(path, staffUser)
                }
            },
            lifecycleProvider
        )
    }
    /**
     * Returns silently when offline or when id is 0. For example, loadStaffDetail(0L) makes no
     * request and calls no view method.
     */
    fun loadStaffDetail(id: Long) {
        if (!checkNetwork() || id==0L) {
            return
        }
        // The placeholder stays literal and is never filled with id. The string only tags onError
        // calls.
        val path="web/ucenter-srv/v0/staff/get/{staffId}"
        subscribeWithLifecycle(
            staffService.getStaff(id)
            ,object : BaseObserver<StaffUserBean>(view) {
                override fun onError(e: Throwable) {
                    view.hideLoading()
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }

                override fun onNext(data: StaffUserBean) {
                    // The view gets the staff bean without a path, so this callback is not tagged
                    // the way the others are.
                    view.onStaffUpdated(data)
                }
            },
            lifecycleProvider
        )
    }
}
