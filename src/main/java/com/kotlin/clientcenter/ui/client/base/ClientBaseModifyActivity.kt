/*
 * Activity base that hosts a single ClientBaseModifyFragment. It passes the client id, title and
 * tag from the intent to that fragment and forwards activity results to it.
 */
package com.kotlin.clientcenter.ui.client.base

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.kotlin.clientcenter.R

abstract class ClientBaseModifyActivity : BaseClientActivity() {

    var modifyFragment: ClientBaseModifyFragment? = null

    /**
     * Replaces whatever is in main_fragment. commitAllowingStateLoss lets the commit proceed even
     * after state has been saved, and in that case the change may be lost on restore.
     */
    private fun showFragment(targetFragment: Fragment) {
        val transaction = supportFragmentManager
            .beginTransaction()
        transaction.replace(R.id.main_fragment, targetFragment, "fragment")
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commitAllowingStateLoss()
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        val fragment = ClientBaseModifyFragment()
        var clientId = intent.getStringExtra("clientId")
        var title = intent.getStringExtra("title")

        // Without an extra, the client id may come from a deep link; the title follows from it
        if (clientId.isNullOrEmpty()) {
            clientId = intent.data?.getQueryParameter("client_id")
            // Example: with no extra and a link carrying client_id=42, clientId becomes 42 and the
            // else-branch title is used. With no id anywhere, the first title is used and the id
            // stays null or empty.
            if (clientId.isNullOrEmpty()) {
                title = "新增客户"
            } else {
                title = "审核客户"
            }
        }
        val bundle = Bundle()
        bundle.putString("clientId", clientId)
        bundle.putString("title", title)
        val clientTag = intent.getStringExtra("clientTag")
        bundle.putString("clientTag", clientTag)
        fragment.arguments = bundle
        modifyFragment = fragment
        showFragment(fragment)
    }

    /**
     * modifyFragment is null until initPreViews runs, so results that arrive before then are not
     * forwarded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        modifyFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutResId(): Int = R.layout.c_activity_client_base_modify
}
