package app.service.di

import app.service.impl.ShareQrServiceImpl
import com.kotlin.business.service.ShareApi
import l6.h_2
import l6.i_2

@h_2
class ShareServiceModule {

    /**
     * Returns the given ShareQrServiceImpl unchanged, typed as ShareApi.
     */
    @i_2
    fun provideShareService(shareService: ShareQrServiceImpl): ShareApi {
        return shareService
    }

}
