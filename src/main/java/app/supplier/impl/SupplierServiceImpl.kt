/*
 * Supplies the ClientKeyService token by returning the injected StringRepository's getConfigText
 * stream through applySchedulers; the repository field must be injected before fetchToken is
 * called.
 */
package app.supplier.impl

import com.kotlin.base.ext.applySchedulers
import com.kotlin.suppliercenter.service.ClientKeyService
import com.kotlin.usercenter.data.respository.StringRepository
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class SupplierServiceImpl @Inject constructor() : ClientKeyService {
    @Inject
    lateinit var repository: StringRepository

    override fun fetchToken(): Observable<String> {
        return repository.getConfigText().applySchedulers()
    }
}
