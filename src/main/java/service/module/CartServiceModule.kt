/*
 * Dagger module that provides PurchaseCartService by returning the injected CartServiceImpl.
 */
package service.module

import com.kotlin.purchaseorder.service.PurchaseCartService
import dagger.Module
import dagger.Provides
import purchase.service.impl.CartServiceImpl

@Module
class CartServiceModule{
    @Provides
    fun provideCartService(cartService: CartServiceImpl):PurchaseCartService{
        return cartService
    }
}
