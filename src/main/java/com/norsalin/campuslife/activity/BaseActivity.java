/*
 * Gives every screen a back button: once a layout is set, the view whose id getBackViewId returns
 * is found and a click on it finishes the activity.
 */
package com.norsalin.campuslife.activity;

import android.view.View;

import com.renvivex.application.activity.CBSActivity;

/**
 * 各页面的基类: getBackViewId 给出返回按钮的 id (0 表示没有), 点击它关闭当前页面.
 */
public abstract class BaseActivity extends CBSActivity {
    protected abstract int getBackViewId();

    // 页面在 super.onCreate 之后才设置内容, 所以返回按钮在内容设置后再绑定
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // An id of 0 binds nothing; a nonzero id must exist in every layout set here, or
        // findViewById returns null.
        if (getBackViewId() != 0) {
            findViewById(getBackViewId()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
