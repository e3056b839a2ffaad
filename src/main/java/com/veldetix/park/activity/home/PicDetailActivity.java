/*
 * Opens the link of a tapped ad in an in-app WebView with JavaScript enabled, taking the address
 * from the intent extra "data". Links clicked inside the page load in the same view. Both the back
 * key and the title bar's back button step back through the page history until the starting page
 * is reached, then close the screen.
 */
package com.veldetix.park.activity.home;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.utils.widget.TitleBar;

public class PicDetailActivity extends BaseVolleyActivity implements
        View.OnClickListener {

    private WebView wv_about;

    private String url;

    public PicDetailActivity() {
        super(R.layout.act_about);
    }
    @Override
    public void getIntentData() {
        super.getIntentData();
        // The extra has to be present, because url is used directly by loadUrl and by both back
        // checks.
        url = (String) getIntent().getSerializableExtra("data");
    }

    @Override
    public void findIds() {
        wv_about = (WebView) findViewById(R.id.wv_about);
    }

    @Override
    public void initViews() {
        titleBar = new TitleBar(this, getString(R.string.ui_pic_detail));
        titleBar.setIv_left(R.drawable.btn_return, this);

        wv_about.loadUrl(url);
        WebSettings webSettings = wv_about.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wv_about.setWebViewClient(new WebViewClient(){
            // Returning true tells the WebView that the app has handled the navigation itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                wv_about.loadUrl(url);
                return true;
            }
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With no page to step back to (a link that redirected on its first load, or a page not yet
        // shown), or on the starting page with or without a trailing slash, the screen closes.
        // Otherwise the WebView steps back through its own history.
        if (!wv_about.canGoBack()||(url+"/").equals(wv_about.getUrl())||url.equals(wv_about.getUrl())) {
            super.onBackPressed();
        } else {
            wv_about.goBack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                // Same rule as onBackPressed, but the screen closes with finish, so the title bar
                // button and the back key end on the same page.
                if (!wv_about.canGoBack()||(url+"/").equals(wv_about.getUrl())||url.equals(wv_about.getUrl())) {
                    finish();
                } else {
                    wv_about.goBack();
                }
                break;

            default:
                break;
        }
    }
}
