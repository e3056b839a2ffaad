/*
 * Lets the user choose a place by keyword POI search or from a per-account history of earlier
 * picks, then returns its coordinates to the calling activity. initViews reads the saved histories
 * from shared storage under "key_search", finds the entry whose mobile matches the stored user's,
 * and lists that entry's items newest first. The search button and the Enter key start an
 * asynchronous POI search, and onPoiSearched fills the result list. Picking a result or a history
 * item puts it at the end of the account's history and saves the whole history list again. It then
 * returns the LatLng under "position" in a map extra named "data" with result code 1 and finishes.
 * historyList, historyItems and has_user are the state these steps share.
 */
package com.veldetix.park.activity.park;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.adapter.SearchListAdapter;
import com.veldetix.park.model.HistoryListModel;
import com.veldetix.park.model.HistoryModel;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.utils.DialogUtil;
import com.veldetix.park.utils.SPUtil;
import com.veldetix.park.utils.ValidateUtil;
import com.veldetix.park.utils.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own POI-search listener, view click listener and list-item listener, so onClick
 * tells its sources apart by view id.
 */
public class ParkSearchActivity extends BaseVolleyActivity implements PoiSearch.OnPoiSearchListener,View.OnClickListener,AdapterView.OnItemClickListener {
    /** 搜索 */
    private EditText et_search;
    private TextView tv_search;
    private ListView lv_search;
    private SearchListAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Backing list shared with mAdapter; onPoiSearched clears and refills this same object, so the
     * adapter shows new results after notifyDataSetChanged.
     */
    private ArrayList<PoiItem> poiItems;
    private PoiResult poiResult;
    private PoiSearch poiSearch;
    /**
     * Rebuilt on every search from the trimmed text, so a new search always uses the current
     * input.
     */
    private PoiSearch.Query query;
    /** 搜索记录 */
    private LinearLayout ll_search_history;
    private TextView tv_remove_history_cache;
    /**
     * Histories of all accounts as stored under "key_search"; each entry pairs a mobile number
     * with its list of picks, and the list is always saved as a whole.
     */
    private ArrayList<HistoryListModel> historyList;
    /**
     * The current account's picks, oldest first and newest last; when has_user is true it is taken
     * from the matching entry's getmList_history, and later changes to it are stored by saving
     * historyList.
     */
    private ArrayList<HistoryModel> historyItems;
    private UserModel user;
    /**
     * Set when historyList holds an entry for the current mobile; onItemClick uses it to choose
     * between adding a new entry and updating the existing list.
     */
    private boolean has_user = false;
    /** 分隔线 */
    private ImageView iv_divider;
    /** 历史记录列表 */
    private ScrollView sv_search_history;

    public ParkSearchActivity(){
        super(R.layout.act_park_search);
    }

    @Override
    public void findIds() {
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        lv_search = (ListView) findViewById(R.id.lv_search);
        ll_search_history = (LinearLayout)findViewById(R.id.ll_search_history);
        tv_remove_history_cache = (TextView)findViewById(R.id.tv_remove_history_cache);
        iv_divider = (ImageView)findViewById(R.id.iv_divider);
        sv_search_history = (ScrollView)findViewById(R.id.sv_search_history);
    }

    @Override
    public void initViews() {
        titleBar = new TitleBar(this, getString(R.string.ui_search));
        titleBar.setIv_left(R.drawable.btn_return,this);
        /** 判断是否存在历史记录*/
        user = (UserModel) SPUtil.getObjectFromShare("key_userinfo");
        // A null result leads to the first-use branch below, which starts with empty lists.
        historyList = (ArrayList<HistoryListModel>) SPUtil.getObjectFromShare("key_search");
       if(historyList!=null){
           HistoryListModel list_user = new HistoryListModel();
           for(HistoryListModel model: historyList){
               // Accounts are matched by mobile number against the user read from "key_userinfo"
               // just above, so this loop needs that user to be saved.
               if(model.getMobile().equals(user.getMobile())){
                   list_user = model;
                   has_user = true;
                   break;
               }
           }
           if(has_user) {
               historyItems = list_user.getmList_history();
               lv_search.setVisibility(View.GONE);
               sv_search_history.setVisibility(View.VISIBLE);
               tv_remove_history_cache.setOnClickListener(this);
               // Walks backwards because the newest pick sits at the end; adding it to the layout
               // first shows it on top.
               for(int i = historyItems.size()-1;i>=0;i--){
                   final HistoryModel item = historyItems.get(i);
                   View view = LayoutInflater.from(ParkSearchActivity.this).inflate(R.layout.ll_item_history_search, null);
                   final TextView tv_search_history = (TextView)view.findViewById(R.id.tv_search_history);
                   tv_search_history.setText(item.getTitle());
                   ll_search_history.addView(view);
                   view.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           // Removing and then adding moves the tapped item to the end, making it
                           // newest; for example, tapping B in [A,B,C] gives [A,C,B].
                           historyItems.remove(item);
                           historyItems.add(item);
                           SPUtil.saveObjectToShare("key_search",historyList);
                           LatLng latLng = new LatLng(item.getLatitude(),item.getLongitude());
                           Map<String,Object> map = new HashMap<String, Object>();
                           map.put("position",latLng);
                           Intent data = new Intent();
                           data.putExtra("data", (Serializable) map);
                           // Returns the same shape as the search-result path in onItemClick:
                           // result code 1 and a map under "data" whose "position" holds the
                           // LatLng.
                           setResult(1,data);
                           finish();
                       }
                   });
               }
           }else{
               /** 当前账号没有历史记录*/
               historyItems = new ArrayList<HistoryModel>();
               lv_search.setVisibility(View.GONE);
               sv_search_history.setVisibility(View.GONE);
           }
       }
        else{
           /**首次没有缓存记录*/
           historyList = new ArrayList<HistoryListModel>();
           historyItems = new ArrayList<HistoryModel>();
           lv_search.setVisibility(View.GONE);
           sv_search_history.setVisibility(View.GONE);
       }
        tv_search.setOnClickListener(this);
        poiItems = new ArrayList<PoiItem>();
        mAdapter = new SearchListAdapter(this,poiItems);
        lv_search.setAdapter(mAdapter);
        lv_search.setOnItemClickListener(this);
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The query and its check are the same as the search button's: limited to the city
                // 杭州, at most 100 results, first page only. Only the key-down starts a search.
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
                        && ValidateUtil.isValidSearch(ParkSearchActivity.this, et_search.getText().toString().trim())){
                    sv_search_history.setVisibility(View.GONE);
                    query = new PoiSearch.Query(et_search.getText().toString().trim(),
                            null,"杭州");
                    query.setPageSize(100);
                    query.setPageNum(0);
                    poiSearch = new PoiSearch(ParkSearchActivity.this,query);
                    poiSearch.setOnPoiSearchListener(ParkSearchActivity.this);
                    poiSearch.searchPOIAsyn();
                    showProgressDialog();
                }
                // Returning false leaves the key event to the EditText's normal handling,
                // including on Enter.
                return false;
            }
        });
    }
    /**
     * The dialog is created once and reused; it cannot be cancelled by the user, so it stays up
     * until onPoiSearched dismisses it.
     */
    private void showProgressDialog(){
        if(mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.ui_searching));
        mProgressDialog.show();
    }
    private void dismissProgressDialog(){
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        dismissProgressDialog();
            // Old results are cleared in both branches, so a null result leaves the list empty and
            // shows a toast instead.
            poiItems.clear();
            if(poiResult!=null){
                poiItems.addAll(poiResult.getPois());
                // The result list becomes visible only after a non-null result arrives; initViews
                // starts it hidden.
                lv_search.setVisibility(View.VISIBLE);
            }
            else{
                showToast(R.string.err_data_no);
            }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_left:
                finish();
                break;
            case R.id.tv_search:
                if(ValidateUtil.isValidSearch(this,et_search.getText().toString().trim())){
                    sv_search_history.setVisibility(View.GONE);
                    query = new PoiSearch.Query(et_search.getText().toString().trim(),
                                    null,"杭州");
                            query.setPageSize(100);
                            query.setPageNum(0);
                            poiSearch = new PoiSearch(ParkSearchActivity.this,query);
                            poiSearch.setOnPoiSearchListener(ParkSearchActivity.this);
                            poiSearch.searchPOIAsyn();
                    showProgressDialog();
                }
                break;
            case R.id.tv_remove_history_cache:
                // Asks for confirmation first; only the positive button clears the stored history.
                DialogUtil.getAlertDialog(this,null,"是否要删除历史记录","是","否",new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This sets all of "key_search" to null, which clears the history of every
                        // account, not just the current one. The lists held here are emptied too,
                        // so the next pick does not save the cleared history again.
                        SPUtil.saveObjectToShare("key_search",null);
                        historyList.clear();
                        historyItems.clear();
                        has_user = false;
                        sv_search_history.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                }).show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HistoryModel model = new HistoryModel();
        model.setTitle(poiItems.get(position).getTitle());
        LatLng latLng = new LatLng(poiItems.get(position).getLatLonPoint().getLatitude(),
                poiItems.get(position).getLatLonPoint().getLongitude());
        model.setLatitude(poiItems.get(position).getLatLonPoint().getLatitude());
        model.setLongitude(poiItems.get(position).getLatLonPoint().getLongitude());
        /** 判断当前帐号是否已有历史记录*/
        if(!has_user){
            historyItems.add(model);
            HistoryListModel listModel = new HistoryListModel();
            listModel.setMobile(user.getMobile());
            listModel.setmList_history(historyItems);
            historyList.add(listModel);
            SPUtil.saveObjectToShare("key_search",historyList);
            Map<String,Object> map = new HashMap<String, Object>();
            map.put("position",latLng);
            Intent data = new Intent();
            data.putExtra("data", (Serializable) map);
            setResult(1,data);
            finish();
        }else{
            // Drops an earlier pick with the same title so each title is kept once; the break
            // right after remove ends the loop before the iterator runs again.
            for(HistoryModel cache: historyItems){
                if(cache.getTitle().equals(model.getTitle())){
                    historyItems.remove(cache);
                    break;
                }
            }
            // Appends the pick as newest; for example, picking B with [A,B,C] stored gives
            // [A,C,B].
            historyItems.add(model);
            // Saving historyList stores this account's updated list together with every other
            // account's.
            SPUtil.saveObjectToShare("key_search",historyList);
            Map<String,Object> map = new HashMap<String, Object>();
            map.put("position",latLng);
            Intent data = new Intent();
            data.putExtra("data", (Serializable) map);
            setResult(1,data);
            finish();
        }
    }
}
