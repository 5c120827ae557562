/*
 * Web page screen: initView titles the bar from the "type" extra and prepares the WebView, then
 * initData loads the "url" extra into it.
 */
package cn.ixdemex.datarecovery.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseActivity;

/**
 * Shows the page of the "url" extra; "type" picks the title (1 privacy policy, 2 user agreement).
 */
public class WWWebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        setTitleBarVisible(true);
        setBackVisible(true);
        setRightVisible(false);
        bindBackFinish(this);
        int type = getIntent().getIntExtra("type", 0);
        // Any type other than 1 or 2, including a missing extra, leaves the title empty.
        setTitleText(type == 1 ? "隐私政策" : type == 2 ? "用户协议" : "");
        webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps link clicks loading inside this WebView instead of handing
        // them to a browser app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        // Without a url the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
