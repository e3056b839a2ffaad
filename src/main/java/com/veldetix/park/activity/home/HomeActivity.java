/*
 * Home screen with an auto-scrolling ad carousel and buttons to the park, pay, user and about
 * screens. initViews requests the ad list and registers the TTS controller for navigation events.
 * Each reply rebuilds the pager only when the list differs from the one shown, and onRestart asks
 * again. A Handler runs loopPlay every 6 seconds to move the pager one page on; onPause, onResume
 * and drags stop or restart this timer. Pager positions are mapped to ads modulo the list size.
 */
package com.veldetix.park.activity.home;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.activity.about.AboutUsActivity;
import com.veldetix.park.activity.park.ParkActivity;
import com.veldetix.park.activity.park.TTSController;
import com.veldetix.park.activity.pay.PayActivity;
import com.veldetix.park.activity.user.UserActivity;
import com.veldetix.park.adapter.AdPageAdapter;
import com.veldetix.park.adapter.OnCustomListener;
import com.veldetix.park.model.AdInfoModel;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.net.ProtocolBill;
import com.veldetix.park.utils.widget.ImageCountView;
import com.veldetix.park.utils.widget.TitleBar;

import java.util.ArrayList;

public class HomeActivity extends BaseVolleyActivity implements
        View.OnClickListener, View.OnTouchListener {

    private ViewPager vp_home;
    private ImageCountView ic_home;
    private RelativeLayout rl_pic;
    private TextView tv_park;
    private TextView tv_pay;
    private TextView tv_user;
    private TextView tv_aboutus;

    private ArrayList<AdInfoModel> adList;
    private AdPageAdapter mAdapter;
    private Handler mHandler;
    /**
     * The last selected pager position, set by onPageSelected and advanced modulo the ad count by
     * loopPlay.
     */
    private int currentItem;
    private Runnable loopPlay = new Runnable() {
        @Override
        public void run() {
            // The pager moves on from its own current position, not from currentItem;
            // onPageSelected then overwrites currentItem with the new position.
            currentItem = (currentItem + 1) % (adList.size());
            vp_home.setCurrentItem(vp_home.getCurrentItem() + 1);
            // Reposts itself so the carousel keeps turning until removeCallbacks is called.
            mHandler.postDelayed(loopPlay, 6000);
        }
    };

    public HomeActivity() {
        super(R.layout.act_home);
    }

    @Override
    public void findIds() {
        vp_home = (ViewPager) findViewById(R.id.vp_home);
        ic_home = (ImageCountView) findViewById(R.id.ic_home);
        tv_park = (TextView) findViewById(R.id.tv_park);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_user = (TextView) findViewById(R.id.tv_user);
        tv_aboutus = (TextView) findViewById(R.id.tv_aboutus);
        rl_pic = (RelativeLayout) findViewById(R.id.rl_pic);
    }

    @Override
    public void initViews() {
        titleBar = new TitleBar(this, getString(R.string.app_name));
        mHandler = new Handler();
        adList = new ArrayList<AdInfoModel>();
        ProtocolBill.getAdvertisementInfo(this);

        TTSController ttsManager = TTSController.getInstance(this);// 单例模式
        ttsManager.init();
        // The controller is set as the AMapNavi listener, so navigation events from AMapNavi reach
        // it.
        AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);

        tv_park.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        tv_user.setOnClickListener(this);
        tv_aboutus.setOnClickListener(this);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        super.onTaskSuccess(result);
        if ("rq_get_advertisement_info".equals(result.getRequest_code())) {
            ArrayList<AdInfoModel> temp_list = (ArrayList<AdInfoModel>) result.getResult();
            // The pager is rebuilt only when the ad list changed, so a refresh from onRestart with
            // the same ads keeps the current position. A reply without a list counts as no ads.
            if (temp_list == null ? !adList.isEmpty() : !temp_list.equals(adList)) {
                if (temp_list != null && temp_list.size() != 0) {
                    adList.clear();
                    adList.addAll(temp_list);
                } else {
                    adList.clear();
                }
                ic_home.setCountNum(adList.size());
                ic_home.setSelectOrder(0);

                mAdapter = new AdPageAdapter(adList, this);
                mAdapter.setOnCustomListener(new OnCustomListener() {

                    @Override
                    public void onCustomerListener(View view, int order) {
                        // order is reduced modulo the list size so any position still picks an ad;
                        // for example, with 3 ads, order 151 gives index 151 % 3 = 2.
                        String url = adList.get(order % adList.size()).getUrl();
                        if(!"".equals(url)&&url!=null){
                            startActivity(PicDetailActivity.class,url);
                        }
                    }
                });
                vp_home.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        currentItem = position;
                        // The indicator dot follows the position modulo the ad count; position 151
                        // with 3 ads selects dot 2.
                        ic_home.setSelectOrder(position % adList.size());
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                vp_home.setOnTouchListener(this);
                vp_home.setAdapter(mAdapter);
                // Start far from position 0 so the pager can scroll in both directions
                vp_home.setCurrentItem(adList.size() * 50);
                // With 3 ads the pager starts at 150, and 150 % 3 = 0 matches the indicator reset
                // to 0 above. Any pending tick is removed before posting, so a rebuild does not
                // run two loops.
                mHandler.removeCallbacks(loopPlay);
                if (adList.size() != 0)
                    mHandler.postDelayed(loopPlay, 6000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With no ads no tick was posted, so there is nothing to remove.
        if (adList.size() != 0)
            mHandler.removeCallbacks(loopPlay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the timer when the screen returns; the guard keeps an empty carousel still.
        if (adList.size() != 0)
            mHandler.postDelayed(loopPlay, 6000);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:
                // Restart the auto-scroll delay while the user drags
                mHandler.removeCallbacks(loopPlay);
                mHandler.postDelayed(loopPlay, 6000);
                break;

            default:
                break;
        }
        // Returns the activity's onTouchEvent result; returning false lets the pager handle the
        // drag itself.
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay:
                startActivity(PayActivity.class);
                break;
            case R.id.tv_park:
                startActivity(ParkActivity.class);
                break;
            case R.id.tv_user:
                startActivity(UserActivity.class);
                break;
            case R.id.tv_aboutus:
                startActivity(AboutUsActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Asks for ads again on every return; the comparison in onTaskSuccess leaves the pager as
        // it is if nothing changed.
        ProtocolBill.getAdvertisementInfo(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
