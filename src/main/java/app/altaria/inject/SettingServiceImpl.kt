/*
 * Implements SettingConfigApi by passing each path-keyed request to the injected
 * SettingInfoRepository and returning its SettingOriginalInfo Observable after applySchedulers.
 * Every method passes the path string on unchanged next to any parameter or request body. Dagger
 * sets the repository by member injection before use.
 */
package app.altaria.inject

import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.ext.applySchedulers
import com.kotlin.altaria.data.protocol.SettingInfoReq
import com.kotlin.altaria.data.respository.SettingInfoRepository
import com.kotlin.altaria.service.SettingConfigApi
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class SettingServiceImpl @Inject constructor() : SettingConfigApi {

    /**
     * Must be injected before any call, or the first access throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository: SettingInfoRepository

    override fun getSettingOriginal(path: String): Observable<SettingOriginalInfo> {
        return repository.getSettingInfo(path).applySchedulers()
    }

    override fun getSettingByParam(
        path: String,
        param: String
    ): Observable<SettingOriginalInfo> {
        return repository.getSettingInfoByParam(path, param).applySchedulers()
    }

    override fun saveSetting(path: String, param: SettingInfoReq): Observable<SettingOriginalInfo> {
        return repository.updateSettingInfo(path, param).applySchedulers()
    }

    override fun updateSetting(
        path: String,
        param: SettingInfoReq
    ): Observable<SettingOriginalInfo> {
        return repository.saveSettingInfo(path, param).applySchedulers()
    }
}
