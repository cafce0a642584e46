/*
 * Dagger module binding ClientKeyService to SupplierServiceImpl; despite the upload wording in its
 * names, that is the only binding it provides.
 */
package supplier.module

import app.supplier.impl.SupplierServiceImpl
import com.kotlin.suppliercenter.service.ClientKeyService
import dagger.Module
import dagger.Provides

@Module
class UploadServiceModule {

    /**
     * 提供上传服务类实例方法
     */
    @Provides
    fun provideUploadService(uploadService: SupplierServiceImpl): ClientKeyService = uploadService
}
