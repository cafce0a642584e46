/*
 * Dagger module binding the CartService interface to CartServiceImpl, which Dagger builds through
 * its @Inject constructor.
 */
package di.data

import com.kotlin.ordercenter.service.CartService
import dagger.Module
import dagger.Provides
import service.order.CartServiceImpl

@Module
class CartServiceModule {
    @Provides
    fun provideCartService(cartService: CartServiceImpl): CartService {
        return cartService
    }
}
