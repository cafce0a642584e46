/*
 * Shows the chat screen from activity_chat_layout and is reached through the ARouter path
 * /businessCenter/msg.
 */
package com.kotlin.business.ui

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.business.R

@Route(path = "/businessCenter/msg")
class ChatActivity : BaseActivity() {

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)


        // Each extra comes back null when the caller did not put it.
        val id = intent.getStringExtra("user_id")
        val name = intent.getStringExtra("user_name")

    }

    override fun getLayoutResId(): Int  = R.layout.activity_chat_layout


}
