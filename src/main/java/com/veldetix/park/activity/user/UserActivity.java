/*
 * Personal center screen that shows the balance from the cached user model and links to the info,
 * wallet, feedback and about pages. Logout is confirmed in a dialog and then sent to the server
 * with the user's mobile and the device ID. The cached session is removed only when the server
 * confirms with "rq_logout". After that all activities are finished and the login screen opens.
 * The wallet page is opened for a result, and on RESULT_OK the balance is read again from shared
 * preferences.
 */
package com.veldetix.park.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.activity.about.AboutUsActivity;
import com.veldetix.park.activity.login.LoginActivity;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.net.ProtocolBill;
import com.veldetix.park.utils.DialogUtil;
import com.veldetix.park.utils.DriveInfoUtil;
import com.veldetix.park.utils.SPUtil;
import com.veldetix.park.utils.widget.TitleBar;

/**
 * 用户的个人中心主页
 */
public class UserActivity extends BaseVolleyActivity implements View.OnClickListener {
	
	private LinearLayout ll_user_info, ll_user_58, ll_user_feed_back, ll_user_aboutus;
	private TextView tv_logout, tv_user_money;
	private UserModel user;

	public UserActivity() {
		super(R.layout.act_user);
	}

	@Override
	public void findIds() {
		ll_user_info = (LinearLayout) findViewById(R.id.ll_user_info);
		tv_user_money = (TextView) findViewById(R.id.tv_user_money);
		ll_user_58 = (LinearLayout) findViewById(R.id.ll_user_58);
		ll_user_feed_back = (LinearLayout) findViewById(R.id.ll_user_feed_back);
		ll_user_aboutus = (LinearLayout) findViewById(R.id.ll_user_aboutus);
		tv_logout = (TextView) findViewById(R.id.tv_logout);
	}

	@Override
	public void initViews() {
		titleBar = new TitleBar(this, getString(R.string.ui_user));
		titleBar.setIv_left(R.drawable.btn_return, this);
		ll_user_info.setOnClickListener(this);
		ll_user_58.setOnClickListener(this);
		ll_user_feed_back.setOnClickListener(this);
		ll_user_aboutus.setOnClickListener(this);
		tv_logout.setOnClickListener(this);

		user = (UserModel) SPUtil.getObjectFromShare("key_userinfo");
		// Appending "" turns the balance into a string for setText.
		tv_user_money.setText(user.getBalance()+"");
	}
	
	@Override
	public void onTaskSuccess(BaseModel result) {
		super.onTaskSuccess(result);
		if ("rq_logout".equals(result.getRequest_code())) {
			// The stored user is removed before finishAll, so LoginActivity starts with no cached
			// session.
			SPUtil.saveObjectToShare("key_userinfo", null);
			finishAll();
			startActivity(LoginActivity.class);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_user_info:
			startActivity(UserInfoActivity.class);
			break;
		case R.id.ll_user_58:
			// Request code 1 is the value onActivityResult checks before it refreshes the balance.
			startActivityForResult(walletActivity.class, null, 1);
			break;
		case R.id.ll_user_feed_back:
			startActivity(FeedBackActivity.class);
			break;
		case R.id.ll_user_aboutus:
			startActivity(AboutUsActivity.class);
			break;
		case R.id.tv_logout:
			DialogUtil.getAlertDialog(UserActivity.this, null, getString(R.string.ui_logout_or_not), "是", "否",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog only sends the request; local logout waits for the server's reply
					// in onTaskSuccess.
					ProtocolBill.logout(UserActivity.this, user.getMobile(), DriveInfoUtil.getInstance().getDeviceID());
				}
			}).show();
			break;
		case R.id.ll_left:
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1) {
			// The user is read again from the "key_userinfo" entry rather than reused from the
			// field, so the balance shown matches what is stored when the wallet page returns.
			user = (UserModel) SPUtil.getObjectFromShare("key_userinfo");
			tv_user_money.setText(user.getBalance()+"");
		}
	}
}
