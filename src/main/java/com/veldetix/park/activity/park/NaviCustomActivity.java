package com.veldetix.park.activity.park;

import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.utils.widget.TitleBar;

/**
 * Driving guidance along the route AMapNavi last calculated. ParkActivity and PointDetailActivity
 * open it, without extras, once onCalculateRouteSuccess arrives. The current guidance text is shown
 * on screen and read aloud by TTSController.
 */
public class NaviCustomActivity extends BaseVolleyActivity implements View.OnClickListener {
    /** 当前导航提示 */
    private TextView tv_navi_text;

    private AMapNavi mAmapNavi;
    private AMapNaviListener mAmapNaviListener;

    public NaviCustomActivity() {
        super(R.layout.act_navi_custom);
    }

    @Override
    public void findIds() {
        tv_navi_text = (TextView) findViewById(R.id.tv_navi_text);
    }

    @Override
    public void initViews() {
        titleBar = new TitleBar(this, "导航");
        titleBar.setIv_left(R.drawable.btn_return, this);
        // The volume keys adjust the media stream, which the spoken guidance plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The voice must work even when HomeActivity has not run in this process (a screen
        // restored by the system); init and setAMapNaviListener do nothing the second time.
        TTSController ttsManager = TTSController.getInstance(this);
        ttsManager.init();
        mAmapNavi = AMapNavi.getInstance(this);
        mAmapNavi.setAMapNaviListener(ttsManager);
        // Registered for the whole life of the screen, so guidance keeps updating the text while
        // another window covers it.
        mAmapNavi.setAMapNaviListener(getAMapNaviListener());
        mAmapNavi.startGPS();

        tv_navi_text.setText("正在准备导航…");
        // The guidance itself arrives asynchronously through the listener.
        if (!mAmapNavi.startNavi(AMapNavi.GPSNaviMode)) {
            tv_navi_text.setText("没有可用的导航路线");
            showToast("没有可用的导航路线");
        }
    }

    private AMapNaviListener getAMapNaviListener() {
        if (mAmapNaviListener == null) {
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
                    tv_navi_text.setText(s);
                }

                @Override
                public void onEndEmulatorNavi() {

                }

                @Override
                public void onCalculateRouteSuccess() {

                }

                @Override
                public void onCalculateRouteFailure(int i) {

                }

                @Override
                public void onArrivedWayPoint(int i) {

                }

                @Override
                public void onArriveDestination() {
                    showToast("已到达目的地");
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TTSController.getInstance(this).startSpeaking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the guidance and cuts off the voice. This runs before the
        // previous screen's onResume, which turns speaking on again for its own use.
        if (isFinishing()) {
            mAmapNavi.stopNavi();
            TTSController.getInstance(this).stopSpeaking();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAmapNavi.removeAMapNaviListener(getAMapNaviListener());
    }
}
