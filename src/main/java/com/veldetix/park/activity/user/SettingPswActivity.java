/*
 * Settings screen for the pay password, which checks the old password before a change is allowed.
 * Tapping the change row opens a reused dialog in which a hidden EditText takes the old six-digit
 * password and each typed digit is shown as a dot in one of six TextViews. Typing the sixth digit
 * sends the value to the server through ProtocolBill.CheckPayPWD. onTaskSuccess then either opens
 * PayPswActivity with that password or clears the input and shows an error. The forget row asks
 * the server to send the password for the stored user's mobile.
 */
package com.veldetix.park.activity.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.net.ProtocolBill;
import com.veldetix.park.utils.SPUtil;
import com.veldetix.park.utils.widget.TitleBar;

/**
 * 账户与安全的UI
 */
public class SettingPswActivity extends BaseVolleyActivity implements View.OnClickListener {
	
	private LinearLayout ll_change_psw,ll_forget_psw;
	private Dialog dialog_old_psw;
	private ImageView iv_dia_close;
	private TextView tv_dia_title,tv_psw_1,tv_psw_2,tv_psw_3,tv_psw_4,tv_psw_5,tv_psw_6;
	private EditText et_psw;
	/**
	 * Read in initViews from the "key_userinfo" shared-preference entry; its mobile identifies the
	 * account in both the check and the forgot request.
	 */
	private UserModel user;
//在修改支付密码前需要输入旧密码
	public SettingPswActivity() {
		super(R.layout.act_setting_psw);
	}

	@Override
	public void findIds() {
		ll_change_psw=(LinearLayout) findViewById(R.id.ll_change_psw);
		ll_forget_psw=(LinearLayout) findViewById(R.id.ll_forget_psw);
	}

	@Override
	public void initViews() {
		titleBar = new TitleBar(this, getString(R.string.ui_setting_psw));
		titleBar.setIv_left(R.drawable.btn_return, this);
		user=(UserModel) SPUtil.getObjectFromShare("key_userinfo");
		
		ll_change_psw.setOnClickListener(this);
		ll_forget_psw.setOnClickListener(this);
		
		// The dialog is built once and only shown or dismissed afterwards, so its fields keep
		// their text between openings unless cleared by hand.
		initDialog();
	}
	
	/**
	 * 输入旧支付密码的对话框(以及其对应的控件)
	 */
	private void initDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dia_pay_psw, null);
		iv_dia_close = (ImageView)view.findViewById(R.id.iv_dia_close);
		tv_dia_title = (TextView) view.findViewById(R.id.tv_dia_title);
		tv_psw_1 = (TextView) view.findViewById(R.id.tv_psw_1);
		tv_psw_2 = (TextView) view.findViewById(R.id.tv_psw_2);
		tv_psw_3 = (TextView) view.findViewById(R.id.tv_psw_3);
		tv_psw_4 = (TextView) view.findViewById(R.id.tv_psw_4);
		tv_psw_5 = (TextView) view.findViewById(R.id.tv_psw_5);
		tv_psw_6 = (TextView) view.findViewById(R.id.tv_psw_6);
		et_psw = (EditText)view.findViewById(R.id.et_psw);
		tv_dia_title.setText(getString(R.string.ui_input_old_psw));
		iv_dia_close.setOnClickListener(this);
		et_psw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The new total length picks the box, and count tells whether one character was
				// added (1) or removed (0). For example, typing a third digit gives length 3 and
				// count 1, which puts a dot in tv_psw_3. Deleting it gives length 2 and count 0,
				// which clears tv_psw_3. Only single-character changes update the boxes.
				switch (et_psw.getText().length()) {
				// Case 0 has no break, so when deletion empties the field, tv_psw_1 is cleared and
				// the case-1 branch also clears tv_psw_2.
				case 0:
					tv_psw_1.setText("");
				case 1:	
					if (count==1){
						tv_psw_1.setText("·");
					}else if (count==0){
						tv_psw_2.setText("");
					}	
					break;
				case 2:	
					if (count==1){
						tv_psw_2.setText("·");
					}else if (count==0){
						tv_psw_3.setText("");
					}
					break;
				case 3:	
					if (count==1){
						tv_psw_3.setText("·");
					}else if (count==0){
						tv_psw_4.setText("");
					}
					break;
				case 4:	
					if (count==1){
						tv_psw_4.setText("·");
					}else if (count==0){
						tv_psw_5.setText("");
					}
					break;
				case 5:	
					if (count==1){
						tv_psw_5.setText("·");
					}else if (count==0){
						tv_psw_6.setText("");
					}
					break;
				case 6:	
					if (count==1){
						tv_psw_6.setText("·");
						// The check starts as soon as the sixth character is typed, and the reply
						// comes back to onTaskSuccess with request code "rq_checkpaypwd".
						ProtocolBill.CheckPayPWD(SettingPswActivity.this, user.getMobile(), et_psw.getText().toString().trim());
						}
					break;
					}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// The digits appear only as dots in the six boxes, so the real field shows no cursor.
		et_psw.setCursorVisible(false);
		ad.setView(view); 
		dialog_old_psw = ad.create();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_change_psw:
			dialog_old_psw.show();
			break;
		case R.id.ll_forget_psw:
			ProtocolBill.forgotPwd(this, user.getMobile());
			break;
		case R.id.ll_left:
			finish();
			break;
		case R.id.iv_dia_close:
			// Clearing et_psw runs onTextChanged with length 0, and each box is then blanked as
			// well so the dialog reopens empty.
			et_psw.setText("");
			tv_psw_1.setText("");
			tv_psw_2.setText("");
			tv_psw_3.setText("");
			tv_psw_4.setText("");
			tv_psw_5.setText("");
			tv_psw_6.setText("");
			dialog_old_psw.dismiss();
			break;
		}
	}
	@Override
	public void onTaskSuccess(BaseModel result) {
		super.onTaskSuccess(result);
		if ("rq_forgot_pwd".equals(result.getRequest_code())) {
			showToast("支付密码已发送到您的邮箱，\n请前往查看");
		}else if ("rq_checkpaypwd".equals(result.getRequest_code())) {
			if("SUCCESS".equals(result.getResult())){//校验成功
				dialog_old_psw.dismiss();	
				// The old password is read before et_psw is cleared below; clearing it first would
				// pass an empty string to PayPswActivity.
				startActivity(PayPswActivity.class, et_psw.getText().toString());
				et_psw.setText("");
				tv_psw_1.setText("");
				tv_psw_2.setText("");
				tv_psw_3.setText("");
				tv_psw_4.setText("");
				tv_psw_5.setText("");
				tv_psw_6.setText("");
			}else{//校验失败
				// On failure the dialog stays open but is reset, so the user retypes all six
				// digits and the sixth one starts a new check.
				et_psw.setText("");
				tv_psw_1.setText("");
				tv_psw_2.setText("");
				tv_psw_3.setText("");
				tv_psw_4.setText("");
				tv_psw_5.setText("");
				tv_psw_6.setText("");
				showToast("旧密码错误");
			}
		}
	}
}
