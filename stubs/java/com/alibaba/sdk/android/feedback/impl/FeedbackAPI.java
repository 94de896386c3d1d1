// Stand-in for the Alibaba feedback SDK (an outside service): a plain feedback form that checks
// and clears what is sent; no service answers, so nothing is ever unread.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.alibaba.sdk.android.feedback.util.k;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAPI {
    private static final List<k> errorCallbacks = new ArrayList<>();
    private static String appKey = null;
    private static Fragment fragment = null;

    /**
     * Only keeps the key; unlike the real SDK, nothing is registered with a service. The form
     * below checks just that a key was set.
     */
    public static void init(Application app, String key) {
        appKey = key;
    }

    /**
     * Always answers 0, at once and on the caller's thread, while the real SDK asks its service
     * and answers later.
     */
    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        callback.onSuccess(0);
    }

    public static void addErrorCallback(k callback) {
        errorCallbacks.add(callback);
    }

    public static void cleanFeedbackFragment() {
        fragment = null;
    }

    public static Fragment getFeedbackFragment() {
        if (fragment == null) {
            fragment = new FeedbackFragment();
        }
        return fragment;
    }

    public static class FeedbackFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            final EditText editText = new EditText(getActivity());
            editText.setHint("请输入反馈内容");
            layout.addView(editText);
            Button button = new Button(getActivity());
            button.setText("发送");
            layout.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = editText.getText().toString().trim();
                    if (appKey == null || text.equals("")) {
                        for (k callback : errorCallbacks) {
                            callback.onError(getActivity(), appKey == null ? "未初始化" : "反馈内容为空");
                        }
                        return;
                    }
                    editText.setText("");
                    Toast.makeText(getActivity(), "已发送", Toast.LENGTH_SHORT).show();
                }
            });
            return layout;
        }
    }
}
