/*
 * Application subclass whose onCreate first opens the database and keeps a DaoSession, but only in
 * the main process. It then builds the Dagger AppComponent and sets Toaster to show centred with a
 * custom layout. Only at the end does it store itself as the static context. Because of that
 * order, reading the companion's instance or appComponent before onCreate finishes throws.
 */
package com.kotlin.base.common

import android.app.Application
import android.util.Log
import android.view.Gravity
import com.hjq.toast.Toaster
import com.kotlin.base.R
import com.kotlin.base.database.DaoMaster
import com.kotlin.base.database.DaoSession
import com.kotlin.base.database.DatabaseOpenHelper
import com.kotlin.base.injection.component.AppComponent
import com.kotlin.base.injection.component.DaggerAppComponent
import com.kotlin.base.utils.AppUtils
import com.kotlin.base.utils.ToastUtils
import di.module.ApplicationModule
import kotlin.jvm.JvmOverloads

open class BaseApplication : Application(){
    lateinit var appComponent : AppComponent

    /**
     * Stays uninitialized outside the main process or when opening fails, so reading it then
     * throws.
     */
    lateinit var daoSession: DaoSession
    private set

    companion object{
        lateinit var context : BaseApplication

        /**
         * This and the companion's appComponent return the same application object, not the Dagger
         * component held in the field above.
         */
        val instance: BaseApplication get() = context

        /** The application itself, as callers name it (BaseApplication.appComponent.daoSession/resources). */
        val appComponent: BaseApplication get() = context
    }

    override fun onCreate() {
        super.onCreate()


        try {
            if (AppUtils.isMainProcess(this)) {
                val db = DatabaseOpenHelper(this, "dhb-db").writableDb
                daoSession = DaoMaster(db).newSession()
            }
        }catch (e : Exception){
            // The failure is only logged, so startup goes on without a session.
            Log.e("BaseApplication" , "init DatabaseOpenHelper error" , e)
        }

        initAppComponent()

        Toaster.init(this)
        Toaster.setGravity(Gravity.CENTER)
        Toaster.setView(R.layout.custom_toast_layout)

        //init context
        context = this
    }


    private fun initAppComponent() {
        appComponent = DaggerAppComponent.builder().applicationModule(ApplicationModule(this)).build()
    }


    /**
     * Gives Java callers a one-argument form that uses the default duration.
     */
    @JvmOverloads
    fun showStoreToast(text: String?, duration: Long = 1500) {
        ToastUtils.showMessage(text)
    }
}
