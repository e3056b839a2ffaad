package com.veldetix.park.activity.park;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;

import java.util.Locale;

/**
 * Reads navigation guidance aloud. As an AMapNaviListener it receives the guidance texts and
 * speaks them in Chinese through Android's TextToSpeech. HomeActivity calls init() and hands it to
 * AMapNavi; texts are spoken only after startSpeaking(), and stopSpeaking() silences it and cuts
 * off what is being read. One instance per application.
 */
public class TTSController implements AMapNaviListener {

    private static TTSController ttsManager;

    private final Context mContext;
    private TextToSpeech mTts;
    /** Set by startSpeaking, cleared by stopSpeaking. */
    private boolean isSpeaking = false;
    private int utteranceCount = 0;

    private TTSController(Context context) {
        mContext = context;
    }

    public static synchronized TTSController getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        // A new application (a new process) gets a new controller; within one application the
        // same instance is handed out.
        if (ttsManager == null || ttsManager.mContext != appContext) {
            ttsManager = new TTSController(appContext);
        }
        return ttsManager;
    }

    /**
     * Creates the speech engine once; it is set to Chinese when it reports ready.
     */
    public void init() {
        if (mTts != null) {
            return;
        }
        mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS && mTts != null) {
                    mTts.setLanguage(Locale.CHINA);
                }
            }
        });
    }

    public void startSpeaking() {
        isSpeaking = true;
    }

    public void stopSpeaking() {
        isSpeaking = false;
        if (mTts != null) {
            mTts.stop();
        }
    }

    private void playText(String text) {
        if (!isSpeaking || mTts == null || text == null || text.length() == 0) {
            return;
        }
        // Texts are queued so that a new guidance text does not cut off the one being read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTts.speak(text, TextToSpeech.QUEUE_ADD, null, "navi_" + (utteranceCount++));
        } else {
            mTts.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
    }

    @Override
    public void onGetNavigationText(int i, String s) {
        playText(s);
    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onCalculateRouteSuccess() {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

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
}
