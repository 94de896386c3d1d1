// Stand-in for the Alibaba feedback SDK: the unread-reply count callback.
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
    void onSuccess(int unreadCount);
}
