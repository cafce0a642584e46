/*
 * Dagger module that binds StaffService to StaffServiceImpl; any request for StaffService receives
 * the instance Dagger builds for the implementation.
 */
package app.di.module

import app.service.impl2.StaffServiceImpl
import com.kotlin.usercenter.service.StaffService
import dagger.Module
import dagger.Provides

@Module
class StaffServiceModule {
    @Provides
    fun provideStaffService(staffService: StaffServiceImpl): StaffService {
        return staffService
    }

}
