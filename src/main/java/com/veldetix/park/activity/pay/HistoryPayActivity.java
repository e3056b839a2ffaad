/*
 * Shows the signed-in user's past payment orders in a list and opens a detail screen for a tapped
 * order. initViews loads the stored user, binds an adapter to the shared mList and sends the first
 * history request. onTaskSuccess replaces the contents of mList with the response and shows or
 * hides the empty message held in the list header. The pull-down refresh sends the same request,
 * so every load goes through the same replace-and-notify path. initViews uses the views looked up
 * in findIds, so findIds has to run first.
 */
package com.veldetix.park.activity.pay;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.adapter.HistoryOrderListAdapter;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.model.OrderModel;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.net.ProtocolBill;
import com.veldetix.park.utils.SPUtil;
import com.veldetix.park.utils.widget.PullToRefreshView;
import com.veldetix.park.utils.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryPayActivity extends BaseVolleyActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Inflated header row that carries the empty-list message, so the message shows inside the
     * list rather than beside it.
     */
    private View               view;
    private ListView           lv_history_pay;
    private PullToRefreshView  pull_refresh_view;
    private HistoryOrderListAdapter mAdapter;
    private TextView           tv_no_data;
    private UserModel          user;
    private ArrayList<OrderModel> mList;

    public HistoryPayActivity() {
        super(R.layout.act_history_pay);
    }

    @Override
    public void findIds() {
        pull_refresh_view = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        lv_history_pay = (ListView) findViewById(R.id.lv_history_pay);
        // Inflated with no parent because addHeaderView in initViews attaches it.
        view = LayoutInflater.from(this).inflate(R.layout.lv_head_pay, null);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
    }

    @Override
    public void initViews() {
        titleBar = new TitleBar(this, getString(R.string.ui_history_pay));
        titleBar.setIv_left(R.drawable.btn_return, this);
        // The stored user supplies the mobile number that every history request is keyed on.
        user = (UserModel) SPUtil.getObjectFromShare("key_userinfo");
        mList = new ArrayList<OrderModel>();
        mAdapter = new HistoryOrderListAdapter(this, mList);
        // Hidden until a response shows that there are no orders.
        tv_no_data.setVisibility(View.GONE);
        tv_no_data.setText(R.string.ui_no_his_pay_list);
        lv_history_pay.addHeaderView(view);
        lv_history_pay.setAdapter(mAdapter);
        lv_history_pay.setOnItemClickListener(this);
        pull_refresh_view.setOnHeaderRefreshListener(this);
        pull_refresh_view.disableScroolUp();
        ProtocolBill.getHistoryPayment(this, user.getMobile());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
        if ("rq_history_payment".equals(result.getRequest_code())) {
            // The payload is cast without a check, and a null list is handled the same as an empty
            // one.
            ArrayList<OrderModel> temp_list = (ArrayList<OrderModel>) result.getResult();
            // Cleared before either branch, so a refresh that returns nothing also removes rows
            // left from an earlier response.
            mList.clear();
            if (temp_list == null || temp_list.size() == 0) {
                tv_no_data.setVisibility(View.VISIBLE);
            } else {
                tv_no_data.setVisibility(View.GONE);
                mList.addAll(temp_list);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        if (position > 0) {
            Map<String, Serializable> map = new HashMap<String, Serializable>();
            // The header takes position 0, so tapping position 3 opens mList.get(2).
            map.put("order", mList.get(position - 1));
            // Passes 1 where the pending-payments screen passes 0, so the detail screen can tell
            // which list opened it.
            map.put("pay", 1);
            startActivityForResult(PayDetailActivity.class, map, 1);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Closes the pull indicator right away instead of waiting for the response; the rows
        // change later, in onTaskSuccess.
        view.onHeaderRefreshComplete();
        ProtocolBill.getHistoryPayment(this, user.getMobile());
    }
}
