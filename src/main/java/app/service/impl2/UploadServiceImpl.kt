/*
 * Supplies SimpleStringService by returning StringRepository.getConfigText wrapped by
 * applySchedulers; the repository is field-injected by Dagger.
 */
package app.service.impl2

import com.kotlin.usercenter.data.respository.StringRepository
import com.kotlin.usercenter.service.SimpleStringService
import com.kotlin.base.ext.applySchedulers
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class UploadServiceImpl @Inject constructor() : SimpleStringService {

    @Inject
    lateinit var repository: StringRepository

    override fun fetchString(): Observable<String> {
        return repository.getConfigText().applySchedulers()
    }
}
