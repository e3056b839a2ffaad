/*
 * Shows the about page. initViews requests its content, and when the reply for that request
 * arrives, the returned HTML string is rendered in the WebView.
 */
package com.veldetix.park.activity.about;

import android.view.View;
import android.webkit.WebView;

import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.net.ProtocolBill;
import com.veldetix.park.utils.widget.TitleBar;

public class AboutUsActivity extends BaseVolleyActivity implements
        View.OnClickListener {

    private WebView wv_about;

    public AboutUsActivity() {
        super(R.layout.act_about);
    }

    public void findIds() {
        wv_about = (WebView) findViewById(R.id.wv_about);
    }

    public void initViews() {
        titleBar = new TitleBar(this, getString(R.string.ui_about));
        titleBar.setIv_left(R.drawable.btn_return, this);
        ProtocolBill.aboutUs(this);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        // The base call runs first so a login reply arriving here is still saved.
        super.onTaskSuccess(result);
        if("rq_about_us".equals(result.getRequest_code())){
            String url = (String) result.getResult();
            // The result is passed as HTML data, not as an address; with a null base URL the page
            // is treated as coming from about:blank.
            wv_about.loadDataWithBaseURL(null,url, "text/html", "utf-8",null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;

            default:
                break;
        }
    }
}
