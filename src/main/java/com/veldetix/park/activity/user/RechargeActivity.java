package com.veldetix.park.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.model.PayModel;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.net.ProtocolBill;
import com.veldetix.park.utils.SPUtil;
import com.veldetix.park.utils.widget.TitleBar;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 钱包充值: shows the largess rule, takes an amount and pays a recharge order through Alipay.
 * Once the server confirms the recharge the new balance is saved with the user and RESULT_OK goes
 * back to walletActivity.
 */
public class RechargeActivity extends BaseVolleyActivity implements View.OnClickListener {

    /** payMethod of GetCZOrderInfo for Alipay */
    private static final String PAY_METHOD_ALIPAY = "1";

    private TextView tv_largess_rule, tv_recharge;
    private EditText et_money;
    private UserModel user;
    private String orderNumber;

    public RechargeActivity() {
        super(R.layout.act_recharge);
    }

    @Override
    public void findIds() {
        tv_largess_rule = (TextView) findViewById(R.id.tv_largess_rule);
        et_money = (EditText) findViewById(R.id.et_money);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
    }

    @Override
    public void initViews() {
        titleBar = new TitleBar(this, "账户充值");
        titleBar.setIv_left(R.drawable.btn_return, this);
        user = (UserModel) SPUtil.getObjectFromShare("key_userinfo");
        tv_recharge.setOnClickListener(this);
        ProtocolBill.getLargessRule(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.tv_recharge:
                String money = et_money.getText().toString().trim();
                if (isValidMoney(money)) {
                    ProtocolBill.getCZOrderInfo(this, user.getMobile(), money, PAY_METHOD_ALIPAY);
                }
                break;
            default:
                break;
        }
    }

    /** A positive amount with at most two decimals. */
    private boolean isValidMoney(String money) {
        if (TextUtils.isEmpty(money)) {
            showToast("请输入充值金额");
            return false;
        }
        if (!money.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(money) <= 0) {
            showToast("请输入正确的充值金额");
            return false;
        }
        return true;
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        super.onTaskSuccess(result);
        if ("rq_get_largess_rule".equals(result.getRequest_code())) {
            // {"Rule": text, "Items": [{"Money", "Largess"}, ...]}: the text is shown.
            Object rule = ((Map<?, ?>) result.getResult()).get("Rule");
            tv_largess_rule.setText(rule == null ? "" : rule.toString());
        } else if ("rq_get_cz_order_info".equals(result.getRequest_code())) {
            PayModel payModel = (PayModel) result.getResult();
            orderNumber = payModel.getOrderNumber();
            startAlipay(orderInfo(payModel));
        } else if ("rq_get_cz_result".equals(result.getRequest_code())) {
            // {"Paid": "true"/"false", "Balance", "Money", "Largess"}: Paid stays "false" until
            // Alipay's notification has reached the server.
            Map<?, ?> r = (Map<?, ?>) result.getResult();
            if (!"true".equals(String.valueOf(r.get("Paid")))) {
                showToast("支付未完成");
                return;
            }
            UserModel saved = (UserModel) SPUtil.getObjectFromShare("key_userinfo");
            if (r.get("Balance") instanceof Number && saved != null) {
                saved.setBalance(((Number) r.get("Balance")).doubleValue());
                SPUtil.saveObjectToShare("key_userinfo", saved);
            }
            showToast("充值成功");
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The order in Alipay's form key="value"&key="value"; the server signed it and gives the
     * notify_url Alipay reports the payment to.
     */
    private String orderInfo(PayModel payModel) {
        return "partner=\"\"" + "&seller_id=\"\""
                + "&out_trade_no=\"" + nz(payModel.getOrderNumber()) + "\""
                + "&subject=\"" + nz(payModel.getProductName()) + "\""
                + "&body=\"" + nz(payModel.getProductDetail()) + "\""
                + "&total_fee=\"" + nz(payModel.getMoney()) + "\""
                + "&notify_url=\"" + nz(payModel.getNotifyUrl()) + "\""
                + "&sign=\"" + nz(payModel.getSign()) + "\"";
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** PayTask.pay blocks, so it runs on its own thread; the answer comes back on the UI thread. */
    private void startAlipay(final String orderInfo) {
        tv_recharge.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String payResult = new PayTask(RechargeActivity.this).pay(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onAlipayResult(payResult);
                    }
                });
            }
        }).start();
    }

    /** "resultStatus={9000};memo={...};result={...}": 9000 is paid, anything else credits nothing. */
    private void onAlipayResult(String payResult) {
        tv_recharge.setEnabled(true);
        if (isFinishing()) {
            return;
        }
        Matcher m = Pattern.compile("resultStatus=\\{(\\d*)\\}").matcher(payResult == null ? "" : payResult);
        if (m.find() && "9000".equals(m.group(1))) {
            ProtocolBill.getCZResult(this, orderNumber);
        } else {
            showToast("支付未完成");
        }
    }
}
