package com.veldetix.park.activity.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.model.OrderModel;
import com.veldetix.park.model.PayModel;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.net.ProtocolBill;
import com.veldetix.park.utils.SPUtil;
import com.veldetix.park.utils.widget.TitleBar;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 缴费详情: shows one parking order. Opened from PayActivity with "pay" 0, it pays the order from
 * the wallet (six-digit wallet password, then GetParkingOrderInfo, Pay, GetParkingFeePayResult)
 * and returns RESULT_OK once paid. Opened from HistoryPayActivity with "pay" 1 it only shows.
 */
public class PayDetailActivity extends BaseVolleyActivity implements View.OnClickListener {

    /** payMethod of GetParkingOrderInfo for paying from the wallet balance */
    private static final String PAY_METHOD_WALLET = "0";

    private TextView tv_park_name, tv_park_address, tv_plate_number, tv_come_time, tv_go_time;
    private TextView tv_fee, tv_discount, tv_yh, tv_actual_fee, tv_pay_standard, tv_pay;
    /** 支付密码对话框 */
    private Dialog dialog_psw;
    private ImageView iv_dia_close;
    private TextView tv_dia_title, tv_psw_1, tv_psw_2, tv_psw_3, tv_psw_4, tv_psw_5, tv_psw_6;
    private EditText et_psw;
    /** intent data */
    private OrderModel order;
    private int pay;
    private UserModel user;
    /** The wallet password typed in the dialog and the order the server made for this payment. */
    private String password;
    private String orderNumber;

    public PayDetailActivity() {
        super(R.layout.act_pay_detail);
    }

    @Override
    public void getIntentData() {
        super.getIntentData();
        // A map with "order" (OrderModel) and "pay": 0 pays the order, 1 (history) only shows it.
        Map<String, Object> map = (Map<String, Object>) getIntent().getSerializableExtra("data");
        order = (OrderModel) map.get("order");
        Object p = map.get("pay");
        pay = p instanceof Integer ? (Integer) p : 1;
    }

    @Override
    public void findIds() {
        tv_park_name = (TextView) findViewById(R.id.tv_park_name);
        tv_park_address = (TextView) findViewById(R.id.tv_park_address);
        tv_plate_number = (TextView) findViewById(R.id.tv_plate_number);
        tv_come_time = (TextView) findViewById(R.id.tv_come_time);
        tv_go_time = (TextView) findViewById(R.id.tv_go_time);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        tv_yh = (TextView) findViewById(R.id.tv_yh);
        tv_actual_fee = (TextView) findViewById(R.id.tv_actual_fee);
        tv_pay_standard = (TextView) findViewById(R.id.tv_pay_standard);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
    }

    @Override
    public void initViews() {
        titleBar = new TitleBar(this, "缴费详情");
        titleBar.setIv_left(R.drawable.btn_return, this);
        user = (UserModel) SPUtil.getObjectFromShare("key_userinfo");

        tv_park_name.setText(text(order.getParkingName()));
        tv_park_address.setText(text(order.getAddress()));
        tv_plate_number.setText(text(order.getPlateNumber()));
        tv_come_time.setText(text(order.getComeDateTime()));
        tv_go_time.setText(text(order.getGoDateTime()));
        tv_fee.setText(money(order.getFee()));
        tv_discount.setText(money(order.getDiscount()));
        tv_yh.setText(money(order.getYH()));
        tv_actual_fee.setText(money(order.getActualFee()));
        tv_pay_standard.setOnClickListener(this);

        if (pay == 0) {
            tv_pay.setVisibility(View.VISIBLE);
            tv_pay.setOnClickListener(this);
            initDialog();
        } else {
            tv_pay.setVisibility(View.GONE);
        }
    }

    /** null and "" show as 未知 */
    private String text(String s) {
        return s == null || s.length() == 0 ? getString(R.string.ui_unknow) : s;
    }

    private String money(Double d) {
        return d == null ? getString(R.string.ui_unknow) : String.format("%.2f元", d);
    }

    /**
     * 输入支付密码的对话框: six dot slots mirror the hidden input; the sixth character starts the
     * payment.
     */
    private void initDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dia_pay_psw, null);
        iv_dia_close = (ImageView) view.findViewById(R.id.iv_dia_close);
        tv_dia_title = (TextView) view.findViewById(R.id.tv_dia_title);
        tv_psw_1 = (TextView) view.findViewById(R.id.tv_psw_1);
        tv_psw_2 = (TextView) view.findViewById(R.id.tv_psw_2);
        tv_psw_3 = (TextView) view.findViewById(R.id.tv_psw_3);
        tv_psw_4 = (TextView) view.findViewById(R.id.tv_psw_4);
        tv_psw_5 = (TextView) view.findViewById(R.id.tv_psw_5);
        tv_psw_6 = (TextView) view.findViewById(R.id.tv_psw_6);
        et_psw = (EditText) view.findViewById(R.id.et_psw);
        tv_dia_title.setText(getString(R.string.ui_input_psw));
        iv_dia_close.setOnClickListener(this);
        final TextView[] dots = {tv_psw_1, tv_psw_2, tv_psw_3, tv_psw_4, tv_psw_5, tv_psw_6};
        // Each slot shows a dot while the input is at least that long, so pasting or clearing
        // several characters at once keeps the slots right.
        et_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                for (int i = 0; i < dots.length; i++) {
                    dots[i].setText(i < length ? "·" : "");
                }
                if (length == 6 && count > 0) {
                    password = s.toString().trim();
                    dialog_psw.dismiss();
                    startPay();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_psw.setCursorVisible(false);
        ad.setView(view);
        dialog_psw = ad.create();
    }

    /** Empties the input (the watcher then clears the dots) for the dialog's next opening. */
    private void resetDialog() {
        et_psw.setText("");
    }

    /**
     * The server makes a payment order once; a retry after a wrong password pays that same order
     * again.
     */
    private void startPay() {
        if (orderNumber == null) {
            // The server finds the unpaid order by plate and amount, so the amount is sent as plain
            // decimal text ("12.0", never "1.2E1").
            String money = order.getActualFee() == null ? "" : BigDecimal.valueOf(order.getActualFee()).toPlainString();
            ProtocolBill.getParkingOrderInfo(this, order.getPlateNumber(), user.getMobile(),
                    money, PAY_METHOD_WALLET, order.getFlag());
        } else {
            ProtocolBill.pay(this, orderNumber, password);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.tv_pay_standard:
                startActivity(PayStandardActivity.class, order.getParkingId());
                break;
            case R.id.tv_pay:
                user = (UserModel) SPUtil.getObjectFromShare("key_userinfo");
                if (!"true".equals(user.getIsSettedPassword())) {
                    showToast("您还未设置支付密码，请先到我的钱包设置");
                    break;
                }
                resetDialog();
                dialog_psw.show();
                break;
            case R.id.iv_dia_close:
                resetDialog();
                dialog_psw.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        super.onTaskSuccess(result);
        if ("rq_get_parking_order_info".equals(result.getRequest_code())) {
            PayModel payModel = (PayModel) result.getResult();
            orderNumber = payModel.getOrderNumber();
            ProtocolBill.pay(this, orderNumber, password);
        } else if ("rq_pay".equals(result.getRequest_code())) {
            ProtocolBill.getParkingFeePayResult(this, orderNumber);
        } else if ("rq_get_parking_fee_pay_result".equals(result.getRequest_code())) {
            // {"Paid": "true" or "false", "Balance": the wallet's balance}, a Map from Gson.
            Map<?, ?> r = (Map<?, ?>) result.getResult();
            if ("true".equalsIgnoreCase(String.valueOf(r.get("Paid")))) {
                // The wallet paid: the saved user keeps the balance the server now has.
                UserModel saved = (UserModel) SPUtil.getObjectFromShare("key_userinfo");
                if (r.get("Balance") instanceof Number && saved != null) {
                    saved.setBalance(((Number) r.get("Balance")).doubleValue());
                    SPUtil.saveObjectToShare("key_userinfo", saved);
                }
                showToast("缴费成功");
                setResult(RESULT_OK);
                finish();
            } else {
                showToast("缴费未完成，请稍后重试");
            }
        }
    }
}
