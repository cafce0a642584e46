/*
 * Implements CompanyService by forwarding each call to CompanyRepository and returning its
 * Observable wrapped by applySchedulers. Several methods map to repository methods with different
 * names, so look up the repository name when tracing a call. The repository is field-injected by
 * Dagger, so instances must come from the graph.
 */
package app.service.impl2

import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.usercenter.data.protocol.company.CommonCompayReq
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import com.kotlin.usercenter.data.protocol.company.WxaQrcode
import com.kotlin.usercenter.data.respository.CompanyRepository
import com.kotlin.usercenter.service.CompanyService
import com.kotlin.base.ext.applySchedulers
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class CompanyServiceImpl @Inject constructor() : CompanyService {

    @Inject
    lateinit var repository: CompanyRepository


    /**
     * Forwards to submitCompanyForm rather than a method named submitCompany; the request goes
     * through unchanged.
     */
    override fun submitCompany(commonCompayreq: CommonCompayReq): Observable<CommonCompayResp> {
        return repository.submitCompanyForm(commonCompayreq).applySchedulers()
    }

    /**
     * Adding a company maps to repository.addCompany, and it answers with the same
     * CommonCompayResp type as updateCompany.
     */
    override fun postCompany(companyinfoBean: CompanyInfoBean): Observable<CommonCompayResp> {
        return repository.addCompany(companyinfoBean).applySchedulers()
    }

    /**
     * companyId and the bean are passed in that order, and this layer adds no check on the id.
     */
    override fun updateCompany(companyId: Long, companyinfoBean: CompanyInfoBean): Observable<CommonCompayResp> {
        return repository.updateCompany(companyId, companyinfoBean).applySchedulers()
    }

    override fun getCompanyList(): Observable<List<CompanyInfoBean>> {
        return repository.getCompanyList().applySchedulers()
    }

    override fun getCompanyInfo(companyId: Long): Observable<CompanyInfoBean> {
        return repository.getCompanyInfo(companyId).applySchedulers()
    }

    override fun getWxaQrcode(companyId: Long): Observable<WxaQrcode> {
        return repository.getWxaQrcode(companyId).applySchedulers()
    }

}
