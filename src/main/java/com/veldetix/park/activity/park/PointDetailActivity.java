/*
 * Shows one parking stop's details, passed in through the intent, and starts driving navigation to
 * it. getIntentData reads a map extra named "data" that holds the start points, end points and the
 * StopModel. initViews fills the labels and picks an icon colour from the remaining spaces and the
 * online-payment flag. Tapping navigate asks AMapNavi to calculate a drive route, and the listener
 * registered in onResume opens NaviCustomActivity when it succeeds. onResume and onPause pair the
 * listener registration, GPS and speech, so they run only while this screen is in front.
 */
package com.veldetix.park.activity.park;

import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.model.StopModel;
import com.veldetix.park.utils.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PointDetailActivity extends BaseVolleyActivity implements View.OnClickListener {
    /**停车地点基本信息 */
    private ImageView iv_stop_icon;
    private TextView tv_stop_name;
    private TextView tv_stop_address;
    private TextView tv_free_park;
    private TextView tv_stop_open_time;
    private TextView tv_pay_standard;
    private TextView tv_navi;
    /**intent data */
    private StopModel stop;
    /** 导航路线数据 */
    private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
    private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();

    private AMapNavi mAmapNavi;
    /**
     * Created lazily by getAMapNaviListener and then reused, so onPause removes the same object
     * that onResume registered.
     */
    private AMapNaviListener mAmapNaviListener;

    public PointDetailActivity(){
        super(R.layout.act_point_detail);
    }

    @Override
    public void getIntentData() {
        super.getIntentData();
        // Expects the extra to be a serializable map built by the caller with the keys "start",
        // "end" and "stop".
        Map<String,Object> map = (Map<String, Object>) getIntent().getSerializableExtra("data");
        mStartPoints = (List<NaviLatLng>)map.get("start");
        mEndPoints = (List<NaviLatLng>)map.get("end");
        stop = (StopModel)map.get("stop");
    }

    @Override
    public void findIds() {
        iv_stop_icon = (ImageView)findViewById(R.id.iv_stop_icon);
        tv_stop_name = (TextView)findViewById(R.id.tv_stop_name);
        tv_stop_address = (TextView)findViewById(R.id.tv_stop_address);
        tv_free_park = (TextView)findViewById(R.id.tv_free_park);
        tv_stop_open_time = (TextView)findViewById(R.id.tv_stop_open_time);
        tv_pay_standard = (TextView)findViewById(R.id.tv_pay_standard);
        tv_navi = (TextView)findViewById(R.id.tv_navi);
    }

    @Override
    public void initViews() {
        titleBar = new TitleBar(this, getString(R.string.ui_detail));
        titleBar.setIv_left(R.drawable.btn_return,this);
        tv_navi.setOnClickListener(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mAmapNavi = AMapNavi.getInstance(this);

        // An empty remaining-position string means the count is unknown: the icon is grey, and it
        // uses the pay variant only when OnlinePay equals exactly "True".
        if(stop.getRemainPosition().equals("")){
            tv_free_park.setText(R.string.ui_unknow);
            if(stop.getOnlinePay().equals("True"))
                iv_stop_icon.setBackgroundResource(R.drawable.ic_park_grey_pay);
            else
                iv_stop_icon.setBackgroundResource(R.drawable.ic_park_grey);
        }
        else{
            tv_free_park.setText(stop.getRemainPosition());
            // Parsed as an integer and banded: 20 or more is green, 1 to 19 is yellow and exactly
            // 0 is red; for example, "7" gives yellow. A negative value matches no band and leaves
            // the icon unset. A non-numeric string makes Integer.valueOf throw
            // NumberFormatException.
            int remain = Integer.valueOf(stop.getRemainPosition());
            if(remain>=20) {
                if (stop.getOnlinePay().equals("True"))
                    iv_stop_icon.setBackgroundResource(R.drawable.ic_park_green_pay);
                else
                    iv_stop_icon.setBackgroundResource(R.drawable.ic_park_green);
            }
            if((remain<20)&&(remain>0)){
                if (stop.getOnlinePay().equals("True"))
                    iv_stop_icon.setBackgroundResource(R.drawable.ic_park_yellow_pay);
                else
                    iv_stop_icon.setBackgroundResource(R.drawable.ic_park_yellow);
            }
            if(remain==0){
                if (stop.getOnlinePay().equals("True"))
                    iv_stop_icon.setBackgroundResource(R.drawable.ic_park_red_pay);
                else
                    iv_stop_icon.setBackgroundResource(R.drawable.ic_park_red);
            }
        }
        tv_stop_name.setText(stop.getParkingName());
        tv_stop_address.setText(stop.getAddress());
        // Wraps the start and end times in morning and evening labels joined by a full-width
        // tilde.
        tv_stop_open_time.setText("早上 "+stop.getStartTime()+"～"+"晚上 "+stop.getEndTime());
        // TextUtils.isEmpty returns true for null, so null and "" both show ui_unknow.
        if(!TextUtils.isEmpty(stop.getFeeRule()))
            tv_pay_standard.setText(stop.getFeeRule());
        else
            tv_pay_standard.setText(getString(R.string.ui_unknow));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_left:
                finish();
                break;
            case R.id.tv_navi:
                // An empty start list means no current location yet; a toast asks for one and no
                // route is requested.
                if(mStartPoints.size()==0){
                    showToast(getString(R.string.tip_please_location));
                    break;
                }
                // Uses no waypoints and the default strategy. The outcome arrives asynchronously
                // through the listener's onCalculateRouteSuccess or onCalculateRouteFailure.
                mAmapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, AMapNavi.DrivingDefault);
                break;
        }
    }

    /**
     * Of all the callbacks, only route success and route failure do anything; the rest are empty.
     */
    private AMapNaviListener getAMapNaviListener(){
        if(mAmapNaviListener == null){
            mAmapNaviListener = new AMapNaviListener() {
                @Override
                public void onTrafficStatusUpdate() {

                }

                @Override
                public void onStartNavi(int i) {

                }

                @Override
                public void onReCalculateRouteForYaw() {

                }

                @Override
                public void onReCalculateRouteForTrafficJam() {

                }

                @Override
                public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

                }

                @Override
                public void onInitNaviSuccess() {

                }

                @Override
                public void onInitNaviFailure() {

                }

                @Override
                public void onGetNavigationText(int i, String s) {

                }

                @Override
                public void onEndEmulatorNavi() {

                }

                @Override
                public void onCalculateRouteSuccess() {
                    showToast("开始导航");
                    // Navigation itself runs in NaviCustomActivity; this screen only computes the
                    // route before opening it.
                    startActivity(NaviCustomActivity.class);
                }

                @Override
                public void onCalculateRouteFailure(int i) {
                    showToast("路径规划出错");
                }

                @Override
                public void onArrivedWayPoint(int i) {

                }

                @Override
                public void onArriveDestination() {

                }

                @Override
                public void onGpsOpenStatus(boolean b) {

                }

                @Override
                public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

                }

                @Override
                public void onNaviInfoUpdate(NaviInfo naviInfo) {

                }
            };
        }
        return mAmapNaviListener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the listener each time the activity comes to the front; the lazy getter keeps
        // it the same instance that onPause removes.
        AMapNavi.getInstance(this).setAMapNaviListener(getAMapNaviListener());
        mAmapNavi.startGPS();
        // Speech starts together with GPS so spoken prompts are ready while this screen is
        // visible.
        TTSController.getInstance(this).startSpeaking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters first so a route result that arrives while paused does not open navigation
        // from a screen in the background.
        AMapNavi.getInstance(this).removeAMapNaviListener(getAMapNaviListener());
        // GPS and speech started in onResume stop here; onResume starts them again.
        mAmapNavi.stopGPS();
        TTSController.getInstance(this).stopSpeaking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
