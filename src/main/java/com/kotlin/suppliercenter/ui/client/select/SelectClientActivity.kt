/*
 * Hosts the supplier picker. It reads the current client id and name from the launching intent and
 * passes them as arguments to a SelectClientFragment placed in the container. The header's right
 * icon opens ClientManualAddActivity for a result, and when that screen returns, the fragment's
 * list is reloaded. The fragment, not this activity, sets the picked supplier as the result and
 * finishes.
 */
package com.kotlin.suppliercenter.ui.client.select

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentTransaction
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.ui.client.edit.ClientManualAddActivity
import org.jetbrains.anko.startActivityForResult

@Route(path = "/supplier/select")
class SelectClientActivity : BaseActivity() {
    /**
     * A value of 0 means no current supplier. The fragment shows its current-selection bar only
     * for a non-zero id.
     */
    var clientId: Long = 0L
    var clientName: String = ""

    /**
     * Request code for the add screen, matched again in onActivityResult.
     */
    var requestCode = 100

    private val container: FrameLayout by lazy { findViewById<FrameLayout>(R.id.mContanier) }
    private val tabHeaderBar: SelectLayoutMarketHeaderBar by lazy { findViewById<SelectLayoutMarketHeaderBar>(R.id.mTabHeaderBar) }

    /**
     * Kept so onActivityResult can reach refreshList. It stays null until initPreViews runs.
     */
    private var fragment: SelectClientFragment? = null

    override fun getLayoutResId(): Int {
        return R.layout.s_activity_selelct_client
    }


    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.let {
            clientId = it.getLongExtra("CLIENTID", 0)
        }
        intent?.let {
            it.getStringExtra("CLIENTNAME")?.let { name -> clientName = name }
        }
    }

    override fun initListeners() {
        tabHeaderBar?.rightIcon?.setOnClickListener {
            startActivityForResult<ClientManualAddActivity>(requestCode, "title" to "新增供应商")
        }
        tabHeaderBar?.leftIcon?.setOnClickListener {
            finish()
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = SelectClientFragment()
        this.fragment = fragment
        // The arguments copy whatever clientId and clientName hold at this moment. If this ran
        // before initPreData, the fragment would get 0 and an empty name.
        fragment.arguments = Bundle().apply {
            putLong("CLIENTID", clientId)
            putString("CLIENTNAME", clientName)
        }
        // The tag names the fragment in the manager. commitAllowingStateLoss does not throw after
        // state is saved, but the transaction can then be lost.
        transaction.replace(R.id.mContanier, fragment, "mSelectClientFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload the list once the add-client screen returns
        if (requestCode == this.requestCode) {
            fragment?.refreshList()
        }
    }

}
