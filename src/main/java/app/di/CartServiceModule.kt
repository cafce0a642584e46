/*
 * Dagger module that binds the CartService interface to CartServiceImpl, so injecting CartService
 * yields the Dagger-built implementation.
 */
package app.di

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
