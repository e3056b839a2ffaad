/*
 * Base for every screen. The subclass passes its layout id to the constructor. onCreate sets that
 * layout, registers the screen with the application's CustomActivityManager, and then calls
 * getIntentData, findIds and initViews in that order, so the views exist before initViews uses
 * them. onDestroy unregisters the screen. Helper methods open other screens and can pass an
 * optional Serializable extra under "data".
 */
package com.veldetix.park.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.veldetix.park.PuBeiApplication;
import com.veldetix.park.net.BaseRequest;
import com.veldetix.park.utils.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 所有页面的基类：设置布局，登记到页面管理，依次调用 getIntentData、findIds、initViews
 */
public abstract class BaseActivity extends Activity {
    private final int layoutResID;
    protected TitleBar titleBar;
    /** onCreate 收到的保存状态 */
    protected Bundle bundle;
    protected boolean needAutoLogin = false;
    public ArrayList<BaseRequest> baseRequest_list = new ArrayList<BaseRequest>();

    public BaseActivity(int layoutResID) {
        this.layoutResID = layoutResID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the screen is first created, and non-null when the system restores it from
        // saved state.
        bundle = savedInstanceState;
        setContentView(layoutResID);
        // Registered before the subclass hooks run, so finishAll can close this screen from the
        // moment it is created.
        PuBeiApplication.getInstance().getActivityManager().addActivity(this);
        // Runs first so that findIds and initViews can use the extras it stores;
        // PayDetailActivity's initViews, for example, reads the order it loaded here.
        getIntentData();
        findIds();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the screen so that finishAll no longer holds or finishes it once it is
        // destroyed.
        PuBeiApplication.getInstance().getActivityManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 读取传入的数据，子类覆盖时先调用 super
     */
    public void getIntentData() {

    }

    public abstract void findIds();

    public abstract void initViews();

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * data 必须可序列化，放在 "data" 中传给新页面
     */
    public void startActivity(Class<?> cls, Object data) {
        startActivity(makeIntent(cls, data));
    }

    public void startActivityForResult(Class<?> cls, Object data, int requestCode) {
        startActivityForResult(makeIntent(cls, data), requestCode);
    }

    private Intent makeIntent(Class<?> cls, Object data) {
        Intent intent = new Intent(this, cls);
        if (data != null) {
            // The cast throws ClassCastException when data isn't Serializable. With null data no
            // extra is added, so the new screen's getSerializableExtra("data") returns null.
            intent.putExtra("data", (Serializable) data);
        }
        return intent;
    }

    public void finishAll() {
        PuBeiApplication.getInstance().getActivityManager().finishAll();
    }
}
