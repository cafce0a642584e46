/*
 * Dagger module binding CategoryApi to CategoryServiceImpl; Dagger must be able to construct that
 * implementation to satisfy the parameter.
 */
package goods.module

import com.kotlin.goodscenter.service.CategoryApi
import com.kotlin.goodscenter.service.impl.CategoryServiceImpl
import dagger.Module
import dagger.Provides

@Module
class CategoryServiceModule {

    /**
     * 提供商品类目服务类实例方法
     */
    @Provides
    fun provideCategoryService(categoryService: CategoryServiceImpl) : CategoryApi = categoryService
}
