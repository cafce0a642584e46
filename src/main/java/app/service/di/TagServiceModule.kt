/*
 * Dagger module providing TagServiceImpl, obtained from the graph, for TagApi injections.
 */
package app.service.di

import app.service.impl.TagServiceImpl
import com.kotlin.business.service.TagApi
import dagger.Module
import dagger.Provides

@Module
class TagServiceModule {

    @Provides
    fun provideTagService(tagService: TagServiceImpl): TagApi {
        return tagService
    }
}
