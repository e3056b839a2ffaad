/*
 * Sets a payment password for the first time or changes an existing one, and picks the mode from
 * the stored user's isSettedPassword flag. initViews chooses the title, label and hint by that
 * flag. onClick checks both fields and sends either the set request or the edit request.
 * onTaskSuccess reports the result and closes the screen. The old password for the edit request
 * arrives as the "data" extra.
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

public class PayPswActivity extends BaseVolleyActivity implements View.OnClickListener {

    private TextView tv_psw, tv_confirm;
    private EditText et_psw, et_confirm_psw;
    private UserModel user;
    /**
     * Supplied by the caller and sent only on the change path.
     */
    private String oldPassword;

    public PayPswActivity() {
        super(R.layout.act_pay_psw);
    }

    @Override
    public void getIntentData() {
        super.getIntentData();
        oldPassword = (String) getIntent().getSerializableExtra("data");
    }

    @Override
    public void findIds() {
        tv_psw = (TextView) findViewById(R.id.tv_psw);
        et_psw = (EditText) findViewById(R.id.et_psw);
        et_confirm_psw = (EditText) findViewById(R.id.et_confirm_psw);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
    }

    @Override
    public void initViews() {
        user = (UserModel) SPUtil.getObjectFromShare("key_userinfo");
        tv_confirm.setOnClickListener(this);
        // The flag is a string, so only the exact value "true" selects change mode; any other
        // value, null included, selects first-time set.
        if ("true".equals(user.getIsSettedPassword())) {
            titleBar = new TitleBar(this, getString(R.string.ui_setting_change_psw));
            tv_psw.setText("新  密  码");
            et_psw.setHint(R.string.ui_input_new_psw);
        } else {
            titleBar = new TitleBar(this, getString(R.string.ui_setting_psw));
            tv_psw.setText("密        码");
            et_psw.setHint(R.string.ui_input_psw);
        }
        titleBar.setIv_left(R.drawable.btn_return, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if ("true".equals(user.getIsSettedPassword())) {
                    // Both fields are checked, with 6 passed for both length arguments, before
                    // anything is sent; if either check fails, no request goes out.
                    if (ValidateUtil.isValidNewPassword(this, et_psw.getText().toString(), 6, 6) && ValidateUtil.isValidConfirmPassword(this, et_psw.getText().toString(), et_confirm_psw.getText().toString(), 6, 6)) {
                        ProtocolBill.editZFPwd(this, user.getMobile(), oldPassword, et_psw.getText().toString());
                    }
                } else {
                    if (ValidateUtil.isValidNewPassword(this, et_psw.getText().toString(), 6, 6) && ValidateUtil.isValidConfirmPassword(this, et_psw.getText().toString(), et_confirm_psw.getText().toString(), 6, 6)) {
                        // First-time set sends the stored user's email along with the new
                        // password.
                        ProtocolBill.setZFPwd(this, user.getMobile(), et_psw.getText().toString(), user.getEmail());
                    }
                }
                break;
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
        if ("rq_set_zf_pwd".equals(result.getRequest_code())) {
            showToast(getString(R.string.tip_set_success));
            // Reloaded from storage rather than taken from the field, then saved back, so later
            // reads of the stored user see that a password is set.
            UserModel user = (UserModel) SPUtil.getObjectFromShare("key_userinfo");
            user.setIsSettedPassword("true");
            SPUtil.saveObjectToShare("key_userinfo", user);
            // Only the set path returns RESULT_OK to the caller; the change path below just
            // closes.
            setResult(RESULT_OK);
            finish();
        } else if ("rq_edit_zf_pwd".equals(result.getRequest_code())) {
            showToast(getString(R.string.tip_edit_success));
            finish();
        }
    }
}
