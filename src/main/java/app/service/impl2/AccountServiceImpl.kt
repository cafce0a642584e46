/*
 * Implements AccountService as a thin pass-through: each method calls the matching
 * AccountRepository method with the same arguments and returns that Observable wrapped by
 * applySchedulers, with no logic of its own. Dagger sets the repository by field injection after
 * the no-argument constructor runs, so an instance must come from the graph before any method is
 * called.
 */
package app.service.impl2

import com.kotlin.base.data.protocol.user.InviteInfoBean
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.usercenter.data.protocol.account.CommonAccountReps
import com.kotlin.usercenter.data.protocol.account.CommonAccountReq
import com.kotlin.usercenter.data.protocol.account.UpdateHeadImgReq
import com.kotlin.usercenter.data.respository.AccountRepository
import com.kotlin.usercenter.service.AccountService
import com.kotlin.base.ext.applySchedulers
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class AccountServiceImpl @Inject constructor() : AccountService {

    /**
     * Set by Dagger members injection; an instance built by hand leaves it unset, and the first
     * method call throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository: AccountRepository


    /**
     * The path string is handed straight to postAccountCommon; this layer does not check or build
     * it.
     */
    override fun postAccount(path:String,commonAccountReq: CommonAccountReq): Observable<CommonAccountReps> {
        return repository.postAccountCommon(path,commonAccountReq).applySchedulers()
    }

    override fun getAccountInfo(): Observable<AccountInfoBean> {
        return repository.getAccountInfo().applySchedulers()
    }

    override fun updateHeadImg(url:String,updateHeadImgReq: UpdateHeadImgReq):Observable<CommonAccountReps>{
        return repository.updateHeadImg(url,updateHeadImgReq).applySchedulers()
    }

    override fun getInviteInfo(): Observable<InviteInfoBean> {
        return repository.getInviteInfo().applySchedulers()
    }

}
