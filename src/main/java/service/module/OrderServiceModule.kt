/*
 * Dagger module that provides PurchaseOrderService by returning the OrderServiceImpl that Dagger
 * injects into it.
 */
package service.module

import com.kotlin.purchaseorder.service.PurchaseOrderService
import dagger.Module
import dagger.Provides
import purchase.service.impl.OrderServiceImpl

@Module
class OrderServiceModule{
    @Provides
    fun provideOrderService(orderService: OrderServiceImpl): PurchaseOrderService {
        return orderService
    }
}
