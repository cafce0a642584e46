/*
 * Hosts a single ClientBaseModifyFragment in R.id.main_fragment, copies the clientId, title and
 * clientTag intent extras into its arguments, and forwards activity results to it.
 */
package com.kotlin.suppliercenter.ui.client.base

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.kotlin.suppliercenter.R

abstract class ClientBaseModifyActivity : BaseClientActivity() {

    private var modifyFragment: ClientBaseModifyFragment? = null
    override fun initPreViews(savedInstanceState: Bundle?) {
        val fragment = ClientBaseModifyFragment()
        val bundle: Bundle = Bundle()
        // getStringExtra returns null for a missing extra, so the fragment can receive null for
        // any of these three keys.
        bundle.putString("clientId", intent.getStringExtra("clientId"))
        bundle.putString("title", intent.getStringExtra("title"))
        bundle.putString("clientTag", intent.getStringExtra("clientTag"))
        fragment.arguments = bundle
        modifyFragment = fragment
        replaceFragment(fragment)
    }

    private fun replaceFragment(targetFragment: Fragment) {
        // commitAllowingStateLoss avoids an exception when the commit lands after state is saved,
        // but the transaction can then be lost on restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_fragment, targetFragment, "fragment")
            //4099: 淡入淡出的动画效果
            .setTransition(4099)
            // 提交事务
            .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results arrive at the activity, so they are forwarded to the held fragment; when
        // modifyFragment is null they are not passed on.
        modifyFragment?.onActivityResult(requestCode, resultCode, data)
    }

    fun getModifyFragment(): ClientBaseModifyFragment? {
        return modifyFragment
    }

    fun setModifyFragment(modifyFragment: ClientBaseModifyFragment?) {
        this.modifyFragment = modifyFragment
    }

    override fun getLayoutResId(): Int {
        return R.layout.s_activity_client_base_modify
    }
}
