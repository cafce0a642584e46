// Stand-in for Aliyun Feedback (com.alibaba.sdk.android.feedback.util.FeedbackErrorCallback): told when feedback fails.
package com.alibaba.sdk.android.feedback.util;

import android.content.Context;

public interface FeedbackErrorCallback {
    void onError(Context context, String errorMessage, ErrorCode code);
}
