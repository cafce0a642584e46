// Stand-in for Aliyun Feedback (com.alibaba.sdk.android.feedback.util.ErrorCode).
package com.alibaba.sdk.android.feedback.util;

public enum ErrorCode { NETWORK_ERROR }
