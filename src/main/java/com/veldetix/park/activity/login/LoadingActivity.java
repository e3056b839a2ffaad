package com.veldetix.park.activity.login;

import android.os.Handler;

import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.activity.home.HomeActivity;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.net.ProtocolBill;
import com.veldetix.park.utils.DriveInfoUtil;
import com.veldetix.park.utils.SPUtil;

public class LoadingActivity extends BaseVolleyActivity{

    private UserModel user;
    private Handler mHandler = new Handler();

    @Override
    public void findIds() {

    }

    public LoadingActivity() {
        super(R.layout.act_loading);
    }

    @Override
    public void initViews(){
        // After a short delay, log in again with the saved user or go to the login screen
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The saved user is read inside the delayed runnable, one second after initViews;
                // null means no saved login, so the login screen opens instead.
                user = (UserModel) SPUtil.getObjectFromShare("key_userinfo");
                if (user!=null) {
                    ProtocolBill.autoLogin(LoadingActivity.this, user.getMobile(), DriveInfoUtil.getInstance().getDeviceID());
                }else{
                    startActivity(LoginActivity.class);
                    finish();
                }
            }
        },1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving within the first second cancels the delayed start.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTaskSuccess(BaseModel result){
        super.onTaskSuccess(result);
        // Only the auto-login reply leads home; other request codes get the base handling alone.
        if ("rq_auto_login".equals(result.getRequest_code())) {
            startActivity(HomeActivity.class);
            finish();
        }
    }

    @Override
    public void onTaskFail(BaseModel result, int code) {
        super.onTaskFail(result, code);
        // Fail code 1 is handled by the base class (it clears the user and opens the login screen);
        // code 0 (server unreachable) opens home.
        if (code == 0) {
            startActivity(HomeActivity.class);
            finish();
        }
    }
}
