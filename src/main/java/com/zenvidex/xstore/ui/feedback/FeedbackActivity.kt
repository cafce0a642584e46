package com.zenvidex.xstore.ui.feedback

import android.app.Activity
import android.os.Bundle
import app.router.RouterPaths
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI

/**
 * 意见反馈: hands over to the Aliyun Feedback SDK's own page (set up in SdkHelper.initFeedback),
 * which reports its failures through the error callback registered there.
 */
@Route(path = RouterPaths.AppPaths.FEEDBACK)
class FeedbackActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FeedbackAPI.openFeedbackActivity()
        finish()
    }
}
