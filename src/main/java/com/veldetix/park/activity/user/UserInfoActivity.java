/*
 * Shows the cached user profile for editing and sends the changes to the server with
 * ProtocolBill.editUserInfo. The profile holds a name, a gender, two plates (each a province
 * prefix plus a six-character number) and an email. initViews loads the UserModel stored under
 * "key_userinfo", builds the two province pickers and then fills the form, in that order because
 * initInfo reads the model. The chosen gender is kept in a field that is set from the model and
 * from taps. When the "rq_edit_user_info" reply arrives, the form values are written back into the
 * same model, the model is stored under the same key, and the screen closes.
 */
package com.veldetix.park.activity.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.net.ProtocolBill;
import com.veldetix.park.utils.DialogUtil;
import com.veldetix.park.utils.SPUtil;
import com.veldetix.park.utils.ValidateUtil;
import com.veldetix.park.utils.widget.TitleBar;

/**
 * 用户信息页
 */
public class UserInfoActivity extends BaseVolleyActivity implements View.OnClickListener {
    private EditText et_name;
    private EditText et_car_num_1;
    private EditText et_car_num_2;
    private EditText et_mail;
    private TextView tv_car_pro_1;
    private TextView tv_car_pro_2;
    private TextView tv_save;
    private ImageView iv_click_boy;
    private TextView tv_click_boy;
    private ImageView iv_click_girl;
    private TextView tv_click_girl;
    /**
     * "1" for the boy option and "0" for the girl option. It stays null until the model or a tap
     * sets it, and it is passed to editUserInfo exactly as it stands.
     */
    private String gender = null;
    private Dialog dia_car_num_1;
    private Dialog dia_car_num_2;
    /**
     * The cached profile. It is read by initInfo and the save handler, and it is updated and
     * stored again by onTaskSuccess.
     */
    private UserModel user ;


    public UserInfoActivity() {
        super(R.layout.act_user_info);
    }

    @Override
    public void findIds() {
        et_name = (EditText) findViewById(R.id.et_name);
        iv_click_boy = (ImageView) findViewById(R.id.iv_click_boy);
        tv_click_boy = (TextView) findViewById(R.id.tv_click_boy);
        iv_click_girl = (ImageView) findViewById(R.id.iv_click_girl);
        tv_click_girl = (TextView) findViewById(R.id.tv_click_girl);
        tv_car_pro_1 = (TextView) findViewById(R.id.tv_car_pro_1);
        et_car_num_1 = (EditText) findViewById(R.id.et_car_num_1);
        tv_car_pro_2 = (TextView) findViewById(R.id.tv_car_pro_2);
        et_car_num_2 = (EditText) findViewById(R.id.et_car_num_2);
        et_mail = (EditText) findViewById(R.id.et_mail);
        tv_save = (TextView) findViewById(R.id.tv_save);
    }

    @Override
    public void initViews() {
        titleBar = new TitleBar(this, getString(R.string.ui_user_info));
        titleBar.setIv_left(R.drawable.btn_return, this);
        iv_click_boy.setOnClickListener(this);
        tv_click_boy.setOnClickListener(this);
        iv_click_girl.setOnClickListener(this);
        tv_click_girl.setOnClickListener(this);
        tv_car_pro_1.setOnClickListener(this);
        tv_car_pro_2.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        // Loaded before initDialog and initInfo run, because initInfo fills every widget from this
        // model.
        user = (UserModel)SPUtil.getObjectFromShare("key_userinfo");
        initDialog();
        initInfo();
    }

    /**
     * 初始化模型数据到界面上
     * */
    private void initInfo(){
        et_name.setText(user.getUserName());
        // Only "1" or "0" selects an option. Any other stored value leaves gender null and neither
        // image selected.
        if("1".equals(user.getGender())){
            gender = "1";
            iv_click_boy.setSelected(true);
        }else if("0".equals(user.getGender())){
            gender = "0";
            iv_click_girl.setSelected(true);
        }if(user.getPlateNumber1_1()!=null && !user.getPlateNumber1_1().trim().equals("")){
            tv_car_pro_1.setText(user.getPlateNumber1_1());
        }else{
            tv_car_pro_1.setText(R.string.ui_zhejiang);
        }
        et_car_num_1.setText(user.getPlateNumber1_2());
        if(user.getPlateNumber2_1()!=null && !user.getPlateNumber2_1().trim().equals("")){
            tv_car_pro_2.setText(user.getPlateNumber2_1());
        }else{
            tv_car_pro_2.setText(R.string.ui_zhejiang);
        }
        et_car_num_2.setText(user.getPlateNumber2_2());

        // If no email is stored, the field stays editable. A stored email is shown and disabled,
        // because the save flow treats an email as fixed once it is submitted.
        if(TextUtils.isEmpty(user.getEmail())){
            et_mail.setEnabled(true);
        }else {
            et_mail.setText(user.getEmail());
            et_mail.setEnabled(false);
        }
    }

    /**
     * 初始化车牌信息选择对话框
     * */
    private void initDialog() {
        // Both pickers share one array. The tapped index `which` selects the text placed on the
        // matching province label.
        final String[] car_num = getResources().getStringArray(R.array.car_num_array);
        dia_car_num_1 = DialogUtil.getAlertDialog(this, null, car_num, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            tv_car_pro_1.setText(car_num[which]);
            }
        });
        dia_car_num_2 = DialogUtil.getAlertDialog(this, null, car_num, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            tv_car_pro_2.setText(car_num[which]);
            }
        });
    }

    /**
     * Clears both gender images. Every gender case then selects exactly one, so at most one option
     * is shown as chosen.
     */
    public void notSelected() {
        iv_click_boy.setSelected(false);
        iv_click_girl.setSelected(false);
    }


    @Override
    public void onTaskSuccess(BaseModel result) {
        super.onTaskSuccess(result);
        // Only the edit request's reply is handled here; other request codes go only through
        // super. The model takes the widget values as they are when the reply arrives.
        if("rq_edit_user_info".equals(result.getRequest_code())){
            showToast("保存成功");
            user.setUserName(et_name.getText().toString().trim());
            user.setGender(gender);
            user.setPlateNumber1_1(tv_car_pro_1.getText().toString().trim());
            user.setPlateNumber1_2(et_car_num_1.getText().toString().trim());
            user.setPlateNumber2_1(tv_car_pro_2.getText().toString().trim());
            user.setPlateNumber2_2(et_car_num_2.getText().toString().trim());
            user.setEmail(et_mail.getText().toString().trim());
            // Stored under the same key it was read from, so screens that read "key_userinfo",
            // such as the wallet, see the new values.
            SPUtil.saveObjectToShare("key_userinfo",user);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes the screen without sending anything or changing the stored model.
            case R.id.ll_left:
                finish();
                break;
            // The image and the text of each gender option act the same way, so tapping either one
            // selects that gender.
            case R.id.iv_click_boy:
                gender = "1";
                notSelected();
                iv_click_boy.setSelected(true);
                break;
            case R.id.tv_click_boy:
                gender = "1";
                notSelected();
                iv_click_boy.setSelected(true);
                break;
            case R.id.iv_click_girl:
                gender = "0";
                notSelected();
                iv_click_girl.setSelected(true);
                break;
            case R.id.tv_click_girl:
                gender = "0";
                notSelected();
                iv_click_girl.setSelected(true);
                break;
            case R.id.tv_car_pro_1:
                dia_car_num_1.show();
                break;
            case R.id.tv_car_pro_2:
                dia_car_num_2.show();
                break;
            case R.id.tv_save:
                //提交信息
                if(!checkCarNum()){
                    // checkCarNum has already shown its toast, so leaving here sends no request.
                    break;
                }
                if(!TextUtils.isEmpty(user.getEmail())){
                    // 用户已经存在邮箱，则不需要再填写
                    if(TextUtils.isEmpty(et_car_num_1.getText().toString().trim()) && TextUtils.isEmpty(et_car_num_2.getText().toString().trim())){
                        // Each of the four branches sends only the plates whose number is
                        // non-blank. A blank number sends empty strings for both its prefix and
                        // its number. For example, number 1 "A12345" with number 2 blank sends
                        // prefix 1, "A12345", "", "". The email argument is the disabled field,
                        // which holds the stored email.
                        ProtocolBill.editUserInfo(this, user.getMobile(), et_name.getText().toString().trim(), gender, "", "", "", "",et_mail.getText().toString());
                    }else if(!TextUtils.isEmpty(et_car_num_1.getText().toString().trim()) && TextUtils.isEmpty(et_car_num_2.getText().toString().trim())){
                        ProtocolBill.editUserInfo(this, user.getMobile(), et_name.getText().toString().trim(), gender, tv_car_pro_1.getText().toString().trim(), et_car_num_1.getText().toString().trim(), "", "",et_mail.getText().toString());
                    }else if(TextUtils.isEmpty(et_car_num_1.getText().toString().trim()) && !TextUtils.isEmpty(et_car_num_2.getText().toString().trim())) {
                        ProtocolBill.editUserInfo(this, user.getMobile(), et_name.getText().toString().trim(), gender, "", "", tv_car_pro_2.getText().toString().trim(), et_car_num_2.getText().toString().trim(),et_mail.getText().toString());
                    } else{
                        ProtocolBill.editUserInfo(this, user.getMobile(), et_name.getText().toString().trim(), gender, tv_car_pro_1.getText().toString().trim(), et_car_num_1.getText().toString().trim(), tv_car_pro_2.getText().toString().trim(), et_car_num_2.getText().toString().trim(),et_mail.getText().toString());
                    }
                }else{
                   // With no stored email, any text typed into the field must pass
                   // ValidateUtil.isValidEmail. If it fails, no request is sent.
                   if(!TextUtils.isEmpty(et_mail.getText().toString())){
                       //判断邮件是否合法
                       if(ValidateUtil.isValidEmail(this,et_mail.getText().toString())){
                           // The request is sent from this dialog's click listener, not directly.
                           // The message warns that the email cannot be changed after it is
                           // submitted.
                           DialogUtil.getAlertDialog(this, "提示", "邮箱用于找回钱包支付密码\n提交后不能修改，请正确填写", "确定", "取消", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   // The widgets are read when the dialog is clicked, so any edit
                                   // made while the dialog is open is sent. The plate choice
                                   // matches the branches above.
                                   if(TextUtils.isEmpty(et_car_num_1.getText().toString().trim()) && TextUtils.isEmpty(et_car_num_2.getText().toString().trim())){
                                       ProtocolBill.editUserInfo(UserInfoActivity.this, user.getMobile(), et_name.getText().toString().trim(), gender, "", "", "", "",et_mail.getText().toString());
                                   }else if(!TextUtils.isEmpty(et_car_num_1.getText().toString().trim()) && TextUtils.isEmpty(et_car_num_2.getText().toString().trim())){
                                       ProtocolBill.editUserInfo(UserInfoActivity.this, user.getMobile(), et_name.getText().toString().trim(), gender, tv_car_pro_1.getText().toString().trim(), et_car_num_1.getText().toString().trim(), "", "",et_mail.getText().toString());
                                   }else if(TextUtils.isEmpty(et_car_num_1.getText().toString().trim()) && !TextUtils.isEmpty(et_car_num_2.getText().toString().trim())) {
                                       ProtocolBill.editUserInfo(UserInfoActivity.this, user.getMobile(), et_name.getText().toString().trim(), gender, "", "", tv_car_pro_2.getText().toString().trim(), et_car_num_2.getText().toString().trim(),et_mail.getText().toString());
                                   } else{
                                       ProtocolBill.editUserInfo(UserInfoActivity.this, user.getMobile(), et_name.getText().toString().trim(), gender, tv_car_pro_1.getText().toString().trim(), et_car_num_1.getText().toString().trim(), tv_car_pro_2.getText().toString().trim(), et_car_num_2.getText().toString().trim(),et_mail.getText().toString());
                                   }
                               }
                           }).show();
                       }
                   }else{
                       // The field is empty, so the same plate choice is used but the email is
                       // passed as null rather than as an empty string.
                       if(TextUtils.isEmpty(et_car_num_1.getText().toString().trim()) && TextUtils.isEmpty(et_car_num_2.getText().toString().trim())){
                           ProtocolBill.editUserInfo(this, user.getMobile(), et_name.getText().toString().trim(), gender, "", "", "", "",null);
                       }else if(!TextUtils.isEmpty(et_car_num_1.getText().toString().trim()) && TextUtils.isEmpty(et_car_num_2.getText().toString().trim())){
                           ProtocolBill.editUserInfo(this, user.getMobile(), et_name.getText().toString().trim(), gender, tv_car_pro_1.getText().toString().trim(), et_car_num_1.getText().toString().trim(), "", "",null);
                       }else if(TextUtils.isEmpty(et_car_num_1.getText().toString().trim()) && !TextUtils.isEmpty(et_car_num_2.getText().toString().trim())) {
                           ProtocolBill.editUserInfo(this, user.getMobile(), et_name.getText().toString().trim(), gender, "", "", tv_car_pro_2.getText().toString().trim(), et_car_num_2.getText().toString().trim(),null);
                       } else{
                           ProtocolBill.editUserInfo(this, user.getMobile(), et_name.getText().toString().trim(), gender, tv_car_pro_1.getText().toString().trim(), et_car_num_1.getText().toString().trim(), tv_car_pro_2.getText().toString().trim(), et_car_num_2.getText().toString().trim(),null);
                       }
                   }
                }
                break;
        }
    }


    /**
     * 检查车牌号输入
     * @return 如果输入车牌号已经填写则必须是6位
     * */
    private boolean checkCarNum(){
        // A non-blank number must be exactly 6 characters, so "12345" is rejected and a blank
        // field is accepted. The length counts the trimmed text, which is what is sent.
        if(!TextUtils.isEmpty(et_car_num_1.getText().toString().trim()) && et_car_num_1.getText().toString().trim().length()!=6){
            showToast(getString(R.string.tip_input_car_num_length));
            return false;
        }
        // Applies the same rule to the second plate. The first failing field returns at once, so
        // only one toast appears.
        if(!TextUtils.isEmpty(et_car_num_2.getText().toString().trim()) && et_car_num_2.getText().toString().trim().length()!=6){
            showToast(getString(R.string.tip_input_car_num_length));
            return false;
        }
        // Reached when both numbers are blank or exactly 6 characters. For example, "" and
        // "B23456" both pass.
        return  true;

    }
}
