package app.service.di

import app.service.impl.TagServiceImpl
import com.kotlin.business.service.TagApi
import l6.h_2
import l6.i_2

@h_2
class TagServiceModule {

    /**
     * Returns the given TagServiceImpl unchanged, typed as TagApi.
     */
    @i_2
    fun provideTagService(tagService: TagServiceImpl): TagApi {
        return tagService
    }
}
