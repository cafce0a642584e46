/*
 * Dagger module binding ClientService to ClientServiceImpl, so every injection of ClientService
 * receives an instance Dagger constructs.
 */
package supplier.module

import app.supplier.impl.ClientServiceImpl
import com.kotlin.suppliercenter.service.ClientService
import dagger.Module
import dagger.Provides

@Module
class ClientServiceModule {

    /**
     * 提供客户服务类实例方法
     */
    @Provides
    fun provideClientService(clientService: ClientServiceImpl) : ClientService = clientService
}
