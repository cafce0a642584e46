/*
 * Dagger component, scoped by ComponentScope, that injects two activities from
 * ProductServiceModule plus what the parent ActivityComponent exposes.
 */
package com.kotlin.business.injection

import com.kotlin.base.injection.component.ActivityComponent
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.business.ui.UploadTestActivity
import app.service.di.ProductServiceModule
import dagger.Component
import scope.ComponentScope

@ComponentScope
@Component(modules = [ProductServiceModule::class], dependencies = [ActivityComponent::class])
interface ScanUploadComponent {
    fun injectUpload(uploadTestActivity: UploadTestActivity)
    fun injectQrScan(hwScanQRCodeActivity: HwScanQRCodeActivity)
}
