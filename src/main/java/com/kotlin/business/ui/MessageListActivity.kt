/*
 * Hosts the conversation list screen: once the layout is set up, it puts the conversation fragment
 * into its container and wires the back button to close the activity.
 */
package com.kotlin.business.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.business.R
import com.tencent.qcloud.tuikit.tuiconversation.ui.page.TUIConversationFragment

class MessageListActivity : BaseActivity() {

    private val imgViewBack : ImageView by lazy { findViewById<ImageView>(R.id.imgViewBack) }

    override fun isNavigationBarDark(): Boolean? = true

    override fun getLayoutResId(): Int = R.layout.fragment_msg_list

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewBack.setOnClickListener { onBackClicked(it) }
        // The fragment is swapped in with replace, so a second call swaps out the old one rather
        // than stacking another. Committing with state loss allowed means the commit does not
        // throw if state has already been saved.
        supportFragmentManager.beginTransaction().replace(R.id.conversationLayout, TUIConversationFragment()).commitAllowingStateLoss()
    }

    private fun onBackClicked(view: View) {
        finish()
    }
}
