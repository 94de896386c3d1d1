/*
 * Shows a web page under a title bar, both taken from the starting intent. JavaScript is enabled,
 * and a plain WebViewClient keeps link navigation inside this WebView.
 */
package com.norsalin.campuslife.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norsalin.campuslife.R;

/**
 * 网页页面: 标题取 extra "title", 网页地址取 extra "url".
 */
public class WebviewActivity extends BaseActivity {
    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        ((TextView) findViewById(R.id.webview_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页面内打开, 不跳到浏览器
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
