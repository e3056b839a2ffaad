/*
 * Shows the wallet: the balance and whether a payment password is set, both read from the
 * UserModel stored under "key_userinfo", plus a bank-card list. Tapping the balance opens
 * RechargeActivity with request code 1. Tapping the payment password opens SettingPswActivity when
 * a password is already set, and PayPswActivity with request code 2 otherwise, but only once the
 * profile has an email. On an OK result the model is reloaded from storage and the matching label
 * is refreshed.
 */
package com.veldetix.park.activity.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.adapter.BankCardAdapter;
import com.veldetix.park.model.BankCardModel;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.utils.SPUtil;
import com.veldetix.park.utils.widget.TitleBar;

import java.util.ArrayList;

/**
 * 我的钱包页面
 * */
public class walletActivity extends BaseVolleyActivity implements View.OnClickListener{

    private ListView lv_bank_car;
    private TextView tv_user_money;
    private LinearLayout ll_user_balance;
    private LinearLayout ll_pay_psw;
    private TextView tv_psw_status;
    private LinearLayout ll_add_bank;
    private BankCardAdapter mAdapter;
    /**
     * Shared with mAdapter, so adding rows here and then calling notifyDataSetChanged updates the
     * list.
     */
    private ArrayList<BankCardModel> mList;
    private UserModel user;

    public walletActivity() {
        super(R.layout.act_wallet);
    }
    @Override
    public void findIds() {
        lv_bank_car = (ListView) findViewById(R.id.lv_bank_car);
        tv_user_money = (TextView) findViewById(R.id.tv_user_money);
        ll_user_balance = (LinearLayout) findViewById(R.id.ll_user_balance);
        ll_pay_psw = (LinearLayout) findViewById(R.id.ll_pay_psw);
        tv_psw_status = (TextView) findViewById(R.id.tv_psw_status);
        ll_add_bank = (LinearLayout) findViewById(R.id.ll_add_bank);
    }

    @Override
    public void initViews() {
        titleBar = new TitleBar(this, getString(R.string.ui_user_58));
        titleBar.setIv_left(R.drawable.btn_return, this);
        user = (UserModel)SPUtil.getObjectFromShare("key_userinfo");
        mList = new ArrayList<BankCardModel>();
        mAdapter = new BankCardAdapter(this,mList);
        lv_bank_car.setAdapter(mAdapter);
        // A single default-constructed BankCardModel is the only row the list holds.
        mList.add(new BankCardModel());
        mAdapter.notifyDataSetChanged();
        ll_user_balance.setOnClickListener(this);
        ll_add_bank.setOnClickListener(this);
        ll_pay_psw.setOnClickListener(this);

        // The empty-string concatenation turns the balance into display text.
        tv_user_money.setText(""+user.getBalance()); // 用户钱包余额
        // Only the exact string "true" counts as set. Any other value, null included, shows "未设置".
        if("true".equals(user.getIsSettedPassword())){
            tv_psw_status.setText("已设置");
            tv_psw_status.setTextColor(getResources().getColor(R.color.t434343));
        }else{
            tv_psw_status.setText("未设置");
            tv_psw_status.setTextColor(getResources().getColor(R.color.t999999));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_left: finish();break;
            case R.id.ll_user_balance:
                startActivityForResult(RechargeActivity.class,null,1);
                break;
            case R.id.ll_pay_psw:  // 设置支付密码
                // A password cannot be opened until the profile has an email. The user is told to
                // add one on the profile screen.
                if(TextUtils.isEmpty(user.getEmail())){
                    showToast("您还未填写邮箱信息，为了您的安全\n考虑请先到个人信息编辑邮箱信息\n并保存");
                    return;
                }
                if("true".equals(user.getIsSettedPassword())){ //已经设置过密码
                    startActivity(SettingPswActivity.class);
                }else{
                    startActivityForResult(PayPswActivity.class,null,2);
                }
                break;
            case R.id.ll_add_bank: showToast("功能暂未开放"); break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code changes nothing and keeps the current labels.
        if (resultCode == RESULT_OK){
            if(requestCode==1){ // 充值金额成功返回页面
                user = (UserModel)SPUtil.getObjectFromShare("key_userinfo");
                tv_user_money.setText(""+user.getBalance()); // 用户钱包余额
                // Passes the successful recharge on to this screen's own caller.
                setResult(RESULT_OK);
            }
            if (requestCode == 2){ // 设置钱包支付密码成功返回
                user = (UserModel)SPUtil.getObjectFromShare("key_userinfo");
                if("true".equals(user.getIsSettedPassword())){
                    tv_psw_status.setText("已设置");
                    tv_psw_status.setTextColor(getResources().getColor(R.color.t434343));
                }else{
                    tv_psw_status.setText("未设置");
                    tv_psw_status.setTextColor(getResources().getColor(R.color.t999999));
                }
            }
        }
    }
}
