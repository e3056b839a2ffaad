/*
 * Base for screens that talk to the server: it handles the shared parts of the request callbacks
 * and keeps the user logged in when the app is returned to. A successful login reply stores the
 * user in shared preferences. onPause marks that a re-login is due, and the next onRestart sends
 * an auto-login request with the stored mobile number and device ID. A failed auto-login clears
 * the stored user and sends the user back to the login screen.
 */
package com.veldetix.park.activity;

import com.android.volley.RequestQueue;
import com.veldetix.park.activity.login.LoginActivity;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.net.BaseRequest;
import com.veldetix.park.net.ProtocolBill;
import com.veldetix.park.net.VolleyCallback;
import com.veldetix.park.utils.DriveInfoUtil;
import com.veldetix.park.utils.SPUtil;

public abstract class BaseVolleyActivity extends BaseActivity implements VolleyCallback {
    public RequestQueue mRequestQueue;
    public BaseVolleyActivity(int layoutResID) {
        super(layoutResID);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Cancels pending requests carrying this tag and closes the progress dialogs of listed
        // requests, so none of them stays on screen after the activity stops.
        if(mRequestQueue!=null) {
            mRequestQueue.cancelAll("com.jane.demo.volley");
            for(BaseRequest baseRequest : baseRequest_list){
                if(baseRequest!=null){
                    baseRequest.dismissProgress();
                }
            }
        }
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        if("rq_login".equals(result.getRequest_code())) {
            UserModel user = (UserModel) result.getResult();
            SPUtil.saveObjectToShare("key_userinfo", user);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(needAutoLogin){
            UserModel user = (UserModel) SPUtil.getObjectFromShare("key_userinfo");
            if(user!=null){
                ProtocolBill.autoLogin(this, user.getMobile(), DriveInfoUtil.getInstance().getDeviceID());
            }
        }
    }
    @Override
    public void onTaskFinished(BaseModel result) {

    }

    @Override
    public void onTaskFail(BaseModel result, int tag) {
        if("rq_auto_login".equals(result.getRequest_code())){
            // Only tag 1 triggers the logout path; other auto-login failures pass without a
            // message.
            if (tag == 1) {
                showToast(result.getError_msg() + "");
                showToast("自动登录失败");
                SPUtil.saveObjectToShare("key_userinfo", null);
                finishAll();
                startActivity(LoginActivity.class);
            }
        }else {
            showToast(result.getError_msg() + "");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        needAutoLogin = true;
    }
}
