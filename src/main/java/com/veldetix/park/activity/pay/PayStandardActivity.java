/*
 * Shows the fee rule of one parking site in a WebView. getIntentData reads the site id from the
 * "data" extra, initViews requests the rule with that id, and onTaskSuccess renders the returned
 * string.
 */
package com.veldetix.park.activity.pay;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.net.ProtocolBill;
import com.veldetix.park.utils.widget.TitleBar;

public class PayStandardActivity extends BaseVolleyActivity implements View.OnClickListener {

    private WebView wv_pay_standard;
    private String  parkingId;

    public PayStandardActivity() {
        super(R.layout.act_pay_standard);
    }

    @Override
    public void findIds() {
        wv_pay_standard = (WebView) findViewById(R.id.wv_pay_standard);
    }

    @Override
    public void getIntentData() {
        super.getIntentData();
        // initViews sends this id with the fee-rule request, so it has to be read before that.
        parkingId = (String) getIntent().getSerializableExtra("data");
    }

    @Override
    public void initViews() {
        titleBar = new TitleBar(this, getString(R.string.ui_charge_standard_n));
        titleBar.setIv_left(R.drawable.btn_return, this);
        ProtocolBill.getFeeRule(this, parkingId);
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

    @Override
    public void onTaskSuccess(BaseModel result) {
        super.onTaskSuccess(result);
        if ("rq_get_fee_rule".equals(result.getRequest_code())) {
            // The returned string is loaded into the WebView as HTML content; it is never opened
            // as an address.
            String url = (String) result.getResult();
            // A null or empty result is replaced by a fixed placeholder string, so the page does
            // not stay blank.
            if (TextUtils.isEmpty(url)) {
                wv_pay_standard.loadDataWithBaseURL(null, getString(R.string.ui_unknow), "text/html", "utf-8", null);
            } else {
                wv_pay_standard.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
            }
        }
    }
}
