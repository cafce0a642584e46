/*
 * Hosts SelectClientFragment for picking a client. initPreData reads the current client id and
 * name from the launching intent, and initPreViews hands them on as fragment arguments, so
 * initPreData must run first. The header's right icon opens manual client creation for a result,
 * and on return the fragment reloads its list. The picked client itself comes back through the
 * result the fragment sets on this activity.
 */
package com.kotlin.clientcenter.ui.client.select

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentTransaction
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.ui.client.edit.ClientManualAddActivity
import org.jetbrains.anko.internals.AnkoInternals
import app.config.SupportConfig

/**
 * 客户选择
 */
@Route(path= "/client/select")
class SelectClientActivity:BaseActivity() {
    /**
     * An id of 0 together with an empty name means no current client, and the fragment then hides
     * its current-client row.
     */
    var clientId=0L
    var clientName=""
    /**
     * Shared by startManualAdd and onActivityResult to recognise the return from the manual-add
     * screen.
     */
    var requestCode=100
    private val container: FrameLayout by lazy { findViewById<FrameLayout>(R.id.mContanier) }
    private val tabHeaderBar: SelectLayoutMarketHeaderBar by lazy {  findViewById<SelectLayoutMarketHeaderBar>(R.id.mTabHeaderBar)}
    private var fragment:SelectClientFragment?=null
    override fun isNavigationBarDark(): Boolean {
        return SupportConfig.IS_ENABLED
    }


    override fun getLayoutResId(): Int {
        return R.layout.c_activity_selelct_client
    }
    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.apply {
            clientId=getLongExtra("CLIENTID",0L)
            getStringExtra("CLIENTNAME")?.apply {
                clientName=this
            }
        }
    }

    override fun initListeners() {
        tabHeaderBar.rightIcon?.setOnClickListener {startManualAdd()  }
        tabHeaderBar.leftIcon?.setOnClickListener {finish()}
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        // The new fragment is also kept in a field so that onActivityResult can refresh it.
        // commitAllowingStateLoss lets the replace go ahead even after the activity state has been
        // saved.
        supportFragmentManager.beginTransaction()
                .replace(R.id.mContanier, SelectClientFragment().also {
                    fragment=it
                    it.arguments=Bundle().apply {
                        putLong("CLIENTID",clientId)
                        putString("CLIENTNAME",clientName)
                    }
                },"mSelectClientFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss()
    }



    private fun startManualAdd()=AnkoInternals.internalStartActivityForResult(this, ClientManualAddActivity::class.java, requestCode, arrayOf())

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is refreshed whatever the resultCode is, so backing out of the add screen also
        // reloads it.
        if(requestCode==this.requestCode){
            fragment?.refreshList()

        }
    }
}
