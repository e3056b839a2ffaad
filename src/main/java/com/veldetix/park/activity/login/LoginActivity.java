/*
 * Runs a phone-and-SMS-code login screen. Tapping the get-code button validates the phone number
 * and requests a code. When the server confirms, a toast shows and a 60-second countdown hides
 * that button behind a countdown label. Tapping login validates the phone and a 4-character code,
 * then sends both with the device ID. Server replies arrive in onTaskSuccess and are routed by
 * request code: a login reply saves the user and opens the home screen.
 */
package com.veldetix.park.activity.login;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.activity.home.HomeActivity;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.net.ProtocolBill;
import com.veldetix.park.utils.DriveInfoUtil;
import com.veldetix.park.utils.SPUtil;
import com.veldetix.park.utils.ValidateUtil;
import com.veldetix.park.utils.widget.TitleBar;

public class LoginActivity extends BaseVolleyActivity implements View.OnClickListener{
    private EditText et_phonenum, et_code;
    private TextView tv_get_code, tv_get_code_again, tv_login;
    private TimeCount time;
    private UserModel user;


    public LoginActivity() {
        super(R.layout.act_login);
    }

    @Override
    public void findIds() {
        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        tv_get_code_again = (TextView) findViewById(R.id.tv_get_code_again);
        tv_login = (TextView) findViewById(R.id.tv_login);
    }

    @Override
    public void initViews(){
        titleBar = new TitleBar(this, getString(R.string.ui_login));
        tv_get_code.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        // 60000 ms in total with 1000 ms ticks, so the label counts down whole seconds for about a
        // minute.
        time = new TimeCount(60000, 1000);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        super.onTaskSuccess(result);
        // Replies from both requests arrive here, so the request code decides which branch runs.
        if ("rq_login".equals(result.getRequest_code())) { //登录
            user = (UserModel) result.getResult();
            // This key is the one LoadingActivity reads on startup, so saving here lets the next
            // launch log in automatically.
            SPUtil.saveObjectToShare("key_userinfo", user);
            startActivity(HomeActivity.class);
            finish();
        }else if("rq_get_mesage_code".equals(result.getRequest_code())) {
            showToast(getString(R.string.tip_message_code));
            // The countdown starts only after the server confirms the code was sent, not on the
            // tap itself.
            time.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                if(ValidateUtil.isValidPhone(this, et_phonenum.getText().toString().trim())){
                    ProtocolBill.getMessageCode(this, et_phonenum.getText().toString().trim());
                }

                break;
            case R.id.tv_login:
                // The && short-circuits, so the code is checked only after the phone number
                // passes, and the expected code length is 4.
                if(ValidateUtil.isValidPhone(this, et_phonenum.getText().toString().trim()) &&
                        ValidateUtil.isValidCode(this, et_code.getText().toString().trim(), 4)){
                    ProtocolBill.login(this, et_phonenum.getText().toString().trim(), et_code.getText().toString().trim(), DriveInfoUtil.getInstance().getDeviceID());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep changing views after the activity is
        // gone.
        time.cancel();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Once the countdown ends, the get-code button is shown again so a new code can be
            // requested.
            tv_get_code.setVisibility(View.VISIBLE);
            tv_get_code_again.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_get_code.setVisibility(View.GONE);
            tv_get_code_again.setVisibility(View.VISIBLE);
            // Integer division truncates, e.g. 59999 ms left shows as 59.
            tv_get_code_again.setText(millisUntilFinished / 1000
                    + "S后重新获取验证码");
        }
    }
}
