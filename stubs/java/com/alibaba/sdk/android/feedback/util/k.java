// Stand-in for the Alibaba feedback SDK: the error callback that FeedbackAPI.addErrorCallback takes.
package com.alibaba.sdk.android.feedback.util;

import android.content.Context;

public interface k {
    void onError(Context context, String message);
}
