/*
 * Shows nearby car parks on a map around the user's position, opens a sliding popup for a tapped
 * car park, and starts driving navigation to it. The location source callbacks store the current
 * position in mStartPoints and clear the map. Each finished camera move requests car parks for the
 * visible area, and onTaskSuccess passes the reply to addMarker, which draws coloured markers and
 * compares them with the previous reply. A marker tap fills mEndPoints and the popup, from which
 * the detail screen or route calculation starts. need_all, mList_stop_old and mList_marker keep
 * the markers in step after the map is cleared.
 */
package com.veldetix.park.activity.park;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.veldetix.park.PuBeiApplication;
import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.model.StopModel;
import com.veldetix.park.net.ProtocolBill;
import com.veldetix.park.utils.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkActivity extends BaseVolleyActivity implements LocationSource, AMapLocationListener, AMap.OnMarkerClickListener, View.OnClickListener {

    private MapView mapView;
    private AMap aMap;

    private LocationManagerProxy mAMapLocationManager;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapNavi mAmapNavi;
    private AMapNaviListener mAmapNaviListener;
    private ProgressDialog mProgressDialog;
    /**
     * Radius of the last successful fix, kept so the accuracy circle can be redrawn at the same
     * size whenever the map is cleared and rebuilt.
     */
    private float accuracy;
    /**
     * Car parks from the latest reply; initPopView looks up the tapped marker's stop here by
     * parking id.
     */
    private ArrayList<StopModel> mList_stop;
    /**
     * Snapshot of mList_stop taken at the end of each addMarker run, so the next run only adds
     * markers for car parks that were not drawn before.
     */
    private ArrayList<StopModel> mList_stop_old;
    /**
     * Car park markers added by addMarker; the removal pass in addMarker walks this list to drop
     * markers whose car park left the latest reply.
     */
    private ArrayList<Marker> mList_marker;

    /**
     * Holds at most one point, the last successful fix; it is the route start, and it lets
     * onMarkerClick ignore the own-location marker.
     */
    private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
    /**
     * Holds at most one point, the car park shown in the popup; it is empty while the popup is
     * hidden.
     */
    private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
    private LinearLayout ll_pop_view;
    private TextView tv_stop_name;
    private TextView tv_stop_remain;
    private TextView tv_stop_open_time;
    private TextView tv_stop_pay_standard;
    private TextView tv_navi;
    private TextView tv_detail;
    private TextView tv_traffic;
    private TextView tv_stop;

    /**
     * Position returned by the search screen; it is drawn with the search icon and taps on it open
     * no popup.
     */
    private LatLng searchPoint = null;

    private Animation enter_anim;
    private Animation exit_anim;
    /**
     * Set when the popup switches from one car park to another, so the end of the exit animation
     * replays the enter animation once and then resets it.
     */
    private boolean need_twice = false;
    /**
     * Read by DismissOrShow to choose between clearing the map and redrawing its contents.
     */
    private boolean stopShow = false;

    /**
     * Forces addMarker to redraw every car park instead of only the new ones; it is set after each
     * aMap.clear(), because the clear also removes markers that mList_stop_old still lists as
     * drawn.
     */
    private boolean need_all = false;

    public ParkActivity() {
        super(R.layout.act_park);
    }

    @Override
    public void findIds() {
        mapView = (MapView) findViewById(R.id.map);
        ll_pop_view = (LinearLayout) findViewById(R.id.ll_pop_view);
        tv_stop_name = (TextView) findViewById(R.id.tv_stop_name);
        tv_stop_remain = (TextView) findViewById(R.id.tv_stop_remain);
        tv_stop_open_time = (TextView) findViewById(R.id.tv_stop_open_time);
        tv_stop_pay_standard = (TextView) findViewById(R.id.tv_stop_pay_standard);
        tv_navi = (TextView) findViewById(R.id.tv_navi);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_traffic = (TextView) findViewById(R.id.tv_traffic);
        tv_stop = (TextView) findViewById(R.id.tv_stop);
    }

    @Override
    public void initViews() {
        mList_stop = new ArrayList<StopModel>();
        mList_stop_old = new ArrayList<StopModel>();
        mList_marker = new ArrayList<Marker>();

        // 230 of 255 leaves the popup background slightly translucent over the map.
        ll_pop_view.getBackground().setAlpha(230);
        titleBar = new TitleBar(this, getString(R.string.ui_park));
        titleBar.setIv_left(R.drawable.btn_return, this);
        titleBar.setTv_right(getString(R.string.ui_search), this);
        // The traffic layer starts off and the car park layer starts on; onClick toggles each by
        // its selected state.
        tv_traffic.setSelected(false);
        tv_traffic.setOnClickListener(this);
        tv_stop.setSelected(true);
        tv_stop.setOnClickListener(this);

        // MapView needs its lifecycle calls forwarded, and onCreate must run before init() calls
        // getMap().
        mapView.onCreate(bundle);

        enter_anim = AnimationUtils.loadAnimation(this, R.anim.view_enter);
        exit_anim = AnimationUtils.loadAnimation(this, R.anim.view_exit);
        exit_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // need_twice is true only when initPopView closed the popup in order to reopen it
                // for a different car park.
                if (need_twice) {
                    ll_pop_view.startAnimation(enter_anim);
                    ll_pop_view.setVisibility(View.VISIBLE);
                    need_twice = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tv_navi.setOnClickListener(this);
        init();
    }

    private void init() {
        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mAmapNavi = AMapNavi.getInstance(this);
        // getMap() and setUpMap run only once, while aMap is still unset.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Fetches car parks each time the user stops panning or zooming, or after a
                // programmatic camera move, so the markers follow the visible area.
                getParkings();
            }
        });
        aMap.setOnMarkerClickListener(this);
    }


    /**
     * Creates the listener once and returns the same instance on later calls, so the listener that
     * onPause removes is the one onResume registered.
     */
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

                }

                @Override
                public void onEndEmulatorNavi() {

                }

                // Runs after the route request sent from the navigation button in onClick; a
                // successful plan opens the guidance screen.
                @Override
                public void onCalculateRouteSuccess() {
                    showToast("开始导航");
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

    private void setUpMap() {
        // Registering this activity as the location source makes the map call activate when
        // location is turned on and deactivate when it is turned off.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    /**
     * These overloads belong to the platform LocationListener, which the AMap listener interface
     * extends; fixes arrive through the AMapLocation overload instead.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * 定位
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes that arrive after deactivate has cleared mListener are ignored.
        if (mListener != null && amapLocation != null) {
            // An error code of 0 marks a usable fix; any other code only shows a failure toast and
            // closes the locating dialog.
            if (amapLocation.getAMapException().getErrorCode() == 0) {
                accuracy = amapLocation.getAccuracy();
                // Clearing the map removes every overlay, so need_all makes the next addMarker
                // redraw all car parks, not only the new ones.
                aMap.clear();
                need_all = true;
                double mylat = amapLocation.getLatitude();
                double mylng = amapLocation.getLongitude();
                // Zooming to level 18 on the fix also ends in onCameraChangeFinish, which requests
                // car parks for the new view.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(mylat, mylng), 18));
                aMap.addMarker(new MarkerOptions().position(new LatLng(mylat,mylng)).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
                aMap.addCircle(new CircleOptions().center(new LatLng(mylat,mylng)).radius(accuracy).fillColor(getResources().getColor(R.color.tdadfef)).strokeColor(Color.TRANSPARENT).strokeWidth(3));
                if (searchPoint != null) {
                    aMap.addMarker(new MarkerOptions().position(searchPoint).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_park_search)));

                }
                // Only the latest fix is kept as the single route start.
                mStartPoints.clear();
                mStartPoints.add(new NaviLatLng(mylat, mylng));
                dismissProgressDialog();
            } else {
                showToast(getString(R.string.tip_location_failed));
                dismissProgressDialog();
            }
        }
    }

    /**
     * Sends the search radius as half the screen diagonal in pixels times the map's per-pixel
     * scale. For example, a 1080 by 1920 screen has a diagonal of about 2203 pixels, and at a
     * scale of 0.5 per pixel this gives 2203 × 0.5 / 2 ≈ 550.7. The reply arrives in onTaskSuccess
     * under the request code rq_get_parkings.
     */
    private void getParkings() {
        // The list is emptied before the request is sent, so until the reply arrives initPopView
        // finds no car park for a tapped marker.
        mList_stop.clear();
        double height = PuBeiApplication.getInstance().getmHeight();
        double width = PuBeiApplication.getInstance().getmWidth();
        double distance = Math.sqrt(height * height + width * width) * aMap.getScalePerPixel() / 2d;
        // Longitude goes before latitude, and every value is sent as a string.
        ProtocolBill.getParkings(this,aMap.getCameraPosition().target.longitude+"",aMap.getCameraPosition().target.latitude+"",distance+"");
    }


    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        mAMapLocationManager = LocationManagerProxy.getInstance(this);
        mAMapLocationManager.requestLocationData(
                LocationProviderProxy.AMapNetwork, -1, 18, this);
        mAMapLocationManager.setGpsEnable(false);
        aMap.clear();
        need_all = true;
        showProgressDialog();
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
        dismissProgressDialog();

    }

    /**
     * Marker点击事件
     */

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The same position is built in two types: NaviLatLng to compare with the route start, and
        // LatLng to compare with searchPoint.
        NaviLatLng end_point = new NaviLatLng(marker.getPosition().latitude,marker.getPosition().longitude);
        LatLng end_latlng = new LatLng(marker.getPosition().latitude,marker.getPosition().longitude);

        // Taps on the own-location marker or the search marker are skipped by comparing positions;
        // only other markers, meaning car parks, reach initPopView.
        if (mStartPoints.size()!=0){
            if (!end_point.equals(mStartPoints.get(0))&&!end_latlng.equals(searchPoint)) {
                initPopView(end_point,marker);
            }
        } else {
            if (!end_latlng.equals(searchPoint)) {
                initPopView(end_point, marker);
            }
        }
        // Returning true consumes the tap, so the map does not also apply its default marker
        // behaviour.
        return true;
    }

    /**
     * Finds the tapped car park by matching the marker snippet (the parking id) against
     * mList_stop, then opens, switches or closes the popup. If no stop matches, nothing changes.
     * The result is always true and is unused here.
     */
    private boolean initPopView(NaviLatLng end_point, Marker marker) {
        StopModel temp_stop=null;
        for (StopModel stop : mList_stop) {
            if (stop.getParkingId().equals(marker.getSnippet())) {
                temp_stop = stop;
                break;
            }
        }
        final StopModel finalStop = temp_stop;
        if (finalStop!=null){
            // The listener is replaced on each tap, so the popup texts are filled from the car
            // park tapped last, at the moment the enter animation starts.
            enter_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    tv_stop_name.setText(finalStop.getParkingName());
                    // An empty free-space count shows the unknown text instead of a blank.
                    if (finalStop.getRemainPosition().equals("")) {
                        tv_stop_remain.setText(R.string.ui_unknow);
                    } else {
                        tv_stop_remain.setText(finalStop.getRemainPosition());
                    }
                    tv_stop_open_time.setText(finalStop.getStartTime()+"-"+finalStop.getEndTime());
                    if (TextUtils.isEmpty(finalStop.getFeeRule())){
                        tv_stop_pay_standard.setText(getString(R.string.ui_unknow));
                    } else {
                        tv_stop_pay_standard.setText(finalStop.getFeeRule());
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // No end point means the popup is hidden: the popup opens for this car park, and the
            // detail button carries the start, the end and the stop.
            if (mEndPoints.size() ==0){
                mEndPoints.add(end_point);
                ll_pop_view.startAnimation(enter_anim);
                ll_pop_view.setVisibility(View.VISIBLE);
                tv_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("start",mStartPoints);
                        map.put("end",mEndPoints);
                        map.put("stop",finalStop);
                        startActivity(PointDetailActivity.class, map);
                    }
                });
            } else {
                // A different car park while the popup is open: the popup exits, and need_twice
                // makes the exit animation's end replay the enter animation with the new texts.
                if (!mEndPoints.get(0).equals(end_point)) {
                    need_twice = true;
                    ll_pop_view.startAnimation(exit_anim);
                    ll_pop_view.setVisibility(View.INVISIBLE);
                    mEndPoints.clear();
                    mEndPoints.add(end_point);
                    tv_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("start", mStartPoints);
                            map.put("end", mEndPoints);
                            map.put("stop", finalStop);
                            startActivity(PointDetailActivity.class, map);
                        }
                    });
                } else {
                    // Tapping the car park already shown closes the popup and clears the end
                    // point.
                    ll_pop_view.startAnimation(exit_anim);
                    ll_pop_view.setVisibility(View.INVISIBLE);
                    mEndPoints.clear();
                }
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // The navigation listener and GPS are active only while the screen is in the foreground;
        // onPause undoes each step taken here.
        AMapNavi.getInstance(this).setAMapNaviListener(getAMapNaviListener());
        mAmapNavi.startGPS();
        TTSController.getInstance(this).startSpeaking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location updates while paused.
        deactivate();
        AMapNavi.getInstance(this).removeAMapNaviListener(getAMapNaviListener());
        // GPS and speech started in onResume stop here; onResume starts them again.
        mAmapNavi.stopGPS();
        TTSController.getInstance(this).stopSpeaking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        super.onTaskSuccess(result);
        // Replies for other request codes are left to the base class.
        if ("rq_get_parkings".equals(result.getRequest_code())){
            // The cast assumes this request code always carries a list of StopModel. addMarker runs
            // for an empty list too, so the markers of parkings no longer around are removed.
            ArrayList<StopModel> temp_list = (ArrayList<StopModel>) result.getResult();
            mList_stop.clear();
            if (temp_list != null) {
                mList_stop.addAll(temp_list);
            }
            addMarker();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_traffic:
                // Toggles the live traffic layer; the selected state mirrors whether it is on.
                if (tv_traffic.isSelected()) {
                    tv_traffic.setSelected(false);
                    aMap.setTrafficEnabled(false);
                } else {
                    tv_traffic.setSelected(true);
                    aMap.setTrafficEnabled(true);
                }
                break;
            case R.id.tv_stop:
                // Turning the car park layer off clears the whole map and redraws only the
                // own-location marker, the accuracy circle and the search marker. Turning it on
                // redraws every car park through need_all.
                if (tv_stop.isSelected()){
                    tv_stop.setSelected(false);
                    aMap.clear();
                    if (mStartPoints.size()!=0){
                        LatLng start = new LatLng(mStartPoints.get(0).getLatitude(),mStartPoints.get(0).getLongitude());
                        aMap.addMarker(new MarkerOptions().position(start).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
                        aMap.addCircle(new CircleOptions().center(start).radius(accuracy).fillColor(getResources().getColor(R.color.tdadfef)).strokeColor(Color.TRANSPARENT).strokeWidth(3));
                    }
                    if (searchPoint!=null){
                        aMap.addMarker(new MarkerOptions().position(searchPoint).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_park_search)));
                    }
                } else {
                    tv_stop.setSelected(true);
                    need_all = true;
                    addMarker();
                }
                break;
            case R.id.tv_navi:
                // Route planning needs a fix; the result arrives in the listener from
                // getAMapNaviListener.
                if (mStartPoints.size()!=0){
                    mAmapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, AMapNavi.DrivingDefault);
                } else {
                    showToast(getString(R.string.tip_please_location));
                }
                break;
            case R.id.ll_left:
                finish();
                break;
            case R.id.tv_right:
                // The popup is hidden and its end point cleared before opening search, because
                // searching moves the map elsewhere.
                if (ll_pop_view.getVisibility()==View.VISIBLE){
                    ll_pop_view.setVisibility(View.GONE);
                    mEndPoints.clear();
                }
                // Request code 1 is checked again in onActivityResult.
                startActivityForResult(ParkSearchActivity.class, null, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 carries a choice. The extra "data" must be a Map whose "position"
        // entry is a LatLng.
        if (resultCode == 1 && requestCode == 1) {
            searchPoint = (LatLng) ((Map) data.getSerializableExtra("data")).get("position");
            // The map is rebuilt around the chosen point, and need_all makes the car park request
            // sent after the camera move redraw every marker.
            aMap.clear();
            need_all = true;
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    searchPoint, 18));
            if (mStartPoints.size() != 0) {
                LatLng start = new LatLng(mStartPoints.get(0).getLatitude(), mStartPoints.get(0).getLongitude());
                aMap.addMarker(new MarkerOptions().position(start).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
                aMap.addCircle(new CircleOptions().center(start).radius(accuracy).fillColor(getResources().getColor(R.color.tdadfef)).strokeColor(Color.TRANSPARENT).strokeWidth(3));
            }
            aMap.addMarker(new MarkerOptions().position(searchPoint).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_park_search)));
        }
    }

    /**
     * Draws car park markers while the layer is switched on. Each marker's title is the list index
     * and its snippet is the parking id. The icon depends on the free-space count: an empty count
     * gives grey, 20 or more gives green, 1 to 19 gives yellow, and 0 gives red. The pay variant
     * is used when the online pay flag equals "True". For example, "25" gives green and "5" gives
     * yellow, while a negative count gives no marker.
     */
    private void addMarker() {
        if (tv_stop.isSelected()) {
            for (int i = 0; i < mList_stop.size(); i++) {
                StopModel model = mList_stop.get(i);
                Marker m = null;
                // Only car parks missing from the previous reply get a new marker, unless need_all
                // asks for all of them.
                if (!mList_stop_old.contains(model) || need_all) {
                    LatLng position = new LatLng(Double.valueOf(model.getLat()), Double.valueOf(model.getLng()));
                    if (model.getRemainPosition().equals("")) {
                        if (model.getOnlinePay().equals("True")) {
                            m = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_park_grey_pay)).draggable(true).period(50).title(i + "").snippet(model.getParkingId()));
                        } else {
                            m = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_park_grey)).draggable(true).period(50).title(i + "").snippet(model.getParkingId()));
                        }
                    } else {
                        // A non-empty count must parse as an integer.
                        int remain = Integer.valueOf(model.getRemainPosition());
                        if (remain >= 20) {
                            if (model.getOnlinePay().equals("True")) {
                                m = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_park_green_pay)).draggable(true).period(50).title(i + "").snippet(model.getParkingId()));
                            } else {
                                m = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_park_green)).draggable(true).period(50).title(i + "").snippet(model.getParkingId()));
                            }
                        }
                        if (remain > 0 && remain < 20) {
                            if (model.getOnlinePay().equals("True")) {
                                m = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_park_yellow_pay)).draggable(true).period(50).title(i + "").snippet(model.getParkingId()));
                            } else {
                                m = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_park_yellow)).draggable(true).period(50).title(i + "").snippet(model.getParkingId()));
                            }
                        }
                        if (remain == 0) {
                            if (model.getOnlinePay().equals("True")) {
                                m = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_park_red_pay)).draggable(true).period(50).title(i + "").snippet(model.getParkingId()));
                            } else {
                                m = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_park_red)).draggable(true).period(50).title(i + "").snippet(model.getParkingId()));
                            }
                        }
                    }
                }
                if (m!=null) {
                    mList_marker.add(m);
                }
            }
        }

        // After a full redraw no marker is removed. Otherwise, markers whose parking id is missing
        // from the latest reply are removed from the map and from mList_marker, and the removal is
        // done in a second loop so the list is not changed during iteration.
        if (!need_all) {
            ArrayList<Marker> mList_need_del = new ArrayList<>();
            for (Marker marker : mList_marker) {
                // The lookup model carries only the parking id taken from the marker snippet.
                StopModel model = new StopModel();
                model.setParkingId(marker.getSnippet());
                if (!mList_stop.contains(model)) {
                    marker.remove();
                    mList_need_del.add(marker);
                }
            }
            for (Marker marker : mList_need_del) {
                mList_marker.remove(marker);
            }
        }
        // The current list becomes the baseline for the next run's new-car-park check.
        need_all = false;
        mList_stop_old.clear();
        mList_stop_old.addAll(mList_stop);
    }

    private void DismissOrShow() {
        // Clearing removes every overlay, including the own-location and search markers; otherwise
        // both are drawn again before the car parks.
        if (stopShow) {
            aMap.clear();
        } else {
            if (mStartPoints.size() != 0) {
                LatLng start = new LatLng(mStartPoints.get(0).getLatitude(), mStartPoints.get(0).getLongitude());
                aMap.addMarker(new MarkerOptions().position(start).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
                aMap.addCircle(new CircleOptions().center(start).radius(accuracy).fillColor(getResources().getColor(R.color.tdadfef)).strokeColor(Color.TRANSPARENT).strokeWidth(3));
            }
            if (searchPoint != null) {
                aMap.addMarker(new MarkerOptions().position(searchPoint).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_park_search)));
            }
            addMarker();
        }
    }

    @Override
    public void onBackPressed() {
        // While the popup is open, back closes it and clears the end point instead of leaving the
        // screen.
        if (ll_pop_view.getVisibility()==View.VISIBLE){
            ll_pop_view.startAnimation(exit_anim);
            ll_pop_view.setVisibility(View.INVISIBLE);
            mEndPoints.clear();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a spinner with the locating message that the user cannot cancel; a fix, a failed fix
     * or deactivate closes it.
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.ui_locating));
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

    }

    private void dismissProgressDialog() {
        // Safe to call before any dialog exists or when it is already closed, as both
        // onLocationChanged branches and deactivate do.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
