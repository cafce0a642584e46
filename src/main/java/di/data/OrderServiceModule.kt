/*
 * Dagger module binding OrderService to OrderServiceImpl; being unscoped, every injection gets a
 * new instance.
 */
package di.data

import com.kotlin.ordercenter.service.OrderService
import dagger.Module
import dagger.Provides
import service.order.OrderServiceImpl

@Module
class OrderServiceModule {

  @Provides
  fun provideOrderService(orderService: OrderServiceImpl): OrderService {
    return orderService
  }
}
