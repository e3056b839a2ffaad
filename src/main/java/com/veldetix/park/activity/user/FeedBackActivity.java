/*
 * Collects a feedback message and sends it with the stored user's mobile number. On submit the
 * text is trimmed and checked by ValidateUtil, and only text that passes is sent. A successful
 * response shows a toast and closes the screen.
 */
package com.veldetix.park.activity.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.net.ProtocolBill;
import com.veldetix.park.utils.SPUtil;
import com.veldetix.park.utils.ValidateUtil;
import com.veldetix.park.utils.widget.TitleBar;

public class FeedBackActivity extends BaseVolleyActivity implements View.OnClickListener {

    private EditText et_feed_back;
    private TextView tv_submit;
    private UserModel user;

    public FeedBackActivity() {
        super(R.layout.act_feed_back);
    }

    @Override
    public void findIds() {
        et_feed_back = (EditText) findViewById(R.id.et_feed_back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public void initViews() {
        titleBar = new TitleBar(this, getString(R.string.ui_feed_back));
        titleBar.setIv_left(R.drawable.btn_return, this);
        tv_submit.setOnClickListener(this);
        // Loaded once here; the mobile number sent with the feedback comes from this copy.
        user = (UserModel) SPUtil.getObjectFromShare("key_userinfo");
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        super.onTaskSuccess(result);
        if ("rq_feed_back".equals(result.getRequest_code())) {
            showToast(getString(R.string.tip_feed_success));
            // The screen closes only on success, so the typed text stays in place if no success
            // response arrives.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // The same trimmed text is both checked and sent, so leading or trailing spaces
                // never reach the request.
                if (ValidateUtil.isValidFeedBack(this, et_feed_back.getText().toString().trim())) {
                    ProtocolBill.feedBack(this, user.getMobile(), et_feed_back.getText().toString().trim());
                }
                break;
            case R.id.ll_left:
                finish();
                break;

            default:
                break;
        }
    }
}
