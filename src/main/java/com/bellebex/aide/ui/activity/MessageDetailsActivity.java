/*
 * Shows a web page in the activity: initView reads the "url" string extra from the launching
 * Intent and loads it into the layout's WebView, while onCreate sets the title to the detail
 * string.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;

public class MessageDetailsActivity extends BaseActivity {
    private WebView webView;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.detail);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_detail_activity;
    }

    @Override
    protected void initView() {
        url =  getIntent().getStringExtra("url");
        webView=findViewById(R.id.wv);
        webView.loadUrl(url);
    }
}
