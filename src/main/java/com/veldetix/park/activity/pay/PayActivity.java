/*
 * Lists the user's orders that still await payment, links to the history screen and re-fetches the
 * list every three minutes. Each response goes to onTaskSuccess, which replaces the contents of
 * mList, shows or hides the header's empty message, and reschedules the loopPlay runnable on
 * mHandler. The list is also reloaded after a pull-down, after a detail screen returns RESULT_OK
 * for request code 1, and when the activity restarts. onPause cancels the pending poll, and only a
 * later successful response schedules it again.
 */
package com.veldetix.park.activity.pay;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.adapter.OrderListAdapter;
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

public class PayActivity extends BaseVolleyActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener {

    private View               view;
    private TextView           tv_check_history_pay_no, tv_no_data;
    private ListView           lv_pay;
    private PullToRefreshView  pull_refresh_view;
    private OrderListAdapter   mAdapter;
    private UserModel          user;
    private ArrayList<OrderModel> mList;
    /**
     * Created in initViews and used by loopPlay and onTaskSuccess; onPause checks it for null
     * before cancelling.
     */
    private Handler            mHandler;

    public PayActivity() {
        super(R.layout.act_pay);
    }

    @Override
    public void findIds() {
        pull_refresh_view = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        lv_pay = (ListView) findViewById(R.id.lv_pay);
        view = LayoutInflater.from(this).inflate(R.layout.lv_head_pay, null);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        tv_check_history_pay_no = (TextView) findViewById(R.id.tv_check_history_pay_no);
    }

    @Override
    public void initViews() {
        titleBar = new TitleBar(this, getString(R.string.ui_pay));
        titleBar.setIv_left(R.drawable.btn_return, this);
        user = (UserModel) SPUtil.getObjectFromShare("key_userinfo");
        mList = new ArrayList<OrderModel>();
        mAdapter = new OrderListAdapter(this, mList);
        mHandler = new Handler();
        tv_no_data.setVisibility(View.GONE);
        lv_pay.addHeaderView(view);
        lv_pay.setOnItemClickListener(this);
        lv_pay.setAdapter(mAdapter);
        pull_refresh_view.setOnHeaderRefreshListener(this);
        pull_refresh_view.disableScroolUp();
        // First load; when it succeeds, onTaskSuccess starts the polling cycle.
        ProtocolBill.getRequirePayment(this, user.getMobile());
        tv_check_history_pay_no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_history_pay_no:
                startActivity(HistoryPayActivity.class);
                break;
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
        if ("rq_get_require_payment".equals(result.getRequest_code())) {
            ArrayList<OrderModel> temp_list = (ArrayList<OrderModel>) result.getResult();
            // Both branches clear mList, so an empty response also removes rows left from an
            // earlier one.
            if (temp_list == null || temp_list.size() == 0) {
                tv_no_data.setVisibility(View.VISIBLE);
                mList.clear();
                mAdapter.notifyDataSetChanged();
            } else {
                tv_no_data.setVisibility(View.GONE);
                mList.clear();
                mList.addAll(temp_list);
                mAdapter.notifyDataSetChanged();
            }
            // poll again in three minutes
            mHandler.removeCallbacks(loopPlay);
            // Removing first keeps a single pending poll: a poll has already reposted itself, and
            // a manual refresh adds a response too, so without this each response would add one
            // more timer and multiply the requests.
            mHandler.postDelayed(loopPlay, 180000L);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        if (position > 0) {
            Map<String, Serializable> map = new HashMap<String, Serializable>();
            // Because of the header row, position 1 maps to mList.get(0).
            map.put("order", mList.get(position - 1));
            // Passes 0 where the history screen passes 1, so the detail screen can tell which list
            // opened it.
            map.put("pay", 0);
            startActivityForResult(PayDetailActivity.class, map, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 together with RESULT_OK reloads; a detail screen closed any other
        // way leaves the list as it is.
        if (RESULT_OK == resultCode && 1 == requestCode) {
            ProtocolBill.getRequirePayment(this, user.getMobile());
        }
    }

    /**
     * Requests the list and reposts itself after 180000 ms (three minutes); when the response
     * arrives, onTaskSuccess swaps that post for a fresh one.
     */
    private Runnable loopPlay = new Runnable() {
                                  @Override
                                  public void run() {
                                      ProtocolBill.getRequirePayment(PayActivity.this, user.getMobile());
                                      mHandler.postDelayed(loopPlay, 180000L);
                                  }
                              };

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Closes the pull indicator immediately; the refreshed rows arrive later, in
        // onTaskSuccess.
        view.onHeaderRefreshComplete();
        ProtocolBill.getRequirePayment(this, user.getMobile());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHandler != null) {
            // Stops polling while the screen is paused; nothing restarts it until a request
            // succeeds again.
            mHandler.removeCallbacks(loopPlay);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back after being stopped, for example from the history screen, reloads the list,
        // and the response restarts the poll that onPause cancelled.
        ProtocolBill.getRequirePayment(this, user.getMobile());
    }
}
