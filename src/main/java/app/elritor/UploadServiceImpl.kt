/*
 * Implements ClientRawApi: getBasePath returns the field-injected StringRepository's config text,
 * passed through applySchedulers.
 */
package app.elritor

import com.kotlin.base.ext.applySchedulers
import com.kotlin.clientcenter.service.ClientRawApi
import com.kotlin.usercenter.data.respository.StringRepository
import javax.inject.Inject

class UploadServiceImpl @Inject constructor(): ClientRawApi {

    @Inject
    lateinit var repository: StringRepository

    override fun getBasePath() = repository.getConfigText().applySchedulers()
}
