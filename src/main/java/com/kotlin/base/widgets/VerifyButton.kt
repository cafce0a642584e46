/*
 * Text button that counts down before it allows a new code request. startCountdown posts
 * CountdownTask at once and notifies the listener. The task reposts itself every second until
 * countdown reaches 0, and then reset re-enables the button and restores the count to 60.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.widget.TextView
import com.kotlin.base.R

class VerifyButton(mContext: Context,attrs: AttributeSet): TextView(mContext,attrs){

    private var countdown = 60

    init {
        text = "获取验证码"
    }

    private val handler = Handler()
    private val countdownTask = CountdownTask()
    private var listener: OnVerifyClickListener? = null


    fun startCountdown(){
        handler.postDelayed(countdownTask,0)
        listener?.onClick()
    }

    fun reset(vararg text: String){
        isEnabled = true
        if(text.isNotEmpty()&&""!=text[0])
            this.text = text[0]
        else
            this.text = "发送验证码"
        setBackgroundColor(resources.getColor(R.color.transparent))
        setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
        countdown = 60
    }

    fun stopCountdown(){
        // Only removes the pending tick. The button stays disabled with its current count until
        // reset is called.
        handler.removeCallbacks(countdownTask)
    }


    private inner class CountdownTask: Runnable{
        override fun run() {
            this@VerifyButton.text = countdown.toString() + "秒后重发"
            setBackgroundColor(resources.getColor(R.color.transparent))
            setTextColor(resources.getColor(R.color.theme_color_text_vice_99))
            isEnabled = false
            // Starting from 60, the task shows 60 down to 1 over 60 seconds. The run that sees 0
            // calls reset, which replaces the text at once.
            if(countdown>0) {
                handler.postDelayed(this,1000)
                countdown--
            } else
                reset()
        }
    }

    fun setOnVerifyBtnClick(onVerifyBtnClick: OnVerifyClickListener){
        this.listener = onVerifyBtnClick
    }

    interface OnVerifyClickListener{
        fun onClick()
    }


}
