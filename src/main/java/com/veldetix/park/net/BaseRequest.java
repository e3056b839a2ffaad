/*
 * Sends one HTTP call through Volley as described by a RequestConfig and turns the reply into a
 * BaseModel for a VolleyCallback. start picks a GET, a JSON POST or a multipart upload from the
 * config's method string. Each path adds a request to the activity's shared queue, creating the
 * queue on first use, with a 20-second timeout and a common tag. Replies go to response, which
 * parses the envelope with Gson and, on success, reparses it into the config's typed form, while
 * transport and parse failures go to handleError. Both paths dismiss the progress dialog, stamp
 * the config's request code on the model and end with onTaskFinished.
 */
package com.veldetix.park.net;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.veldetix.park.PuBeiApplication;
import com.veldetix.park.R;
import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.utils.DialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class BaseRequest {
    /**
     * Built in each constructor; dismissProgress sets it to null after closing it.
     */
    protected Dialog dialog = null;
    /**
     * Stays true unless the three-argument constructor passes false, and it gates only showing the
     * dialog, not dismissing it.
     */
    boolean showDialog = true;
    BaseVolleyActivity act;
    Gson mGson;
    RequestConfig config;
    HashMap<String, String> param;  //请求数据
    /**
     * Written only by handleError; response uses a local of the same name for the parsed reply.
     */
    BaseModel resultModel;  //返回内容

    /**
     * Keeps showDialog true, so start and the GET and POST paths show the progress dialog.
     */
    public BaseRequest(BaseVolleyActivity act
            , RequestConfig config) {
        this.act = act;
        if (null == mGson) {
            mGson = new Gson();
        }

        dialog = DialogUtil.getProgressDialog(act, act.getResources().getString(R.string.ui_net_request));
        this.config = config;
    }

    /**
     * Same as the two-argument form but lets the caller suppress the dialog, which is still
     * created.
     */
    public BaseRequest(BaseVolleyActivity act
            , RequestConfig config, boolean isShowDialog) {
        this.act = act;
        if (null == mGson) {
            mGson = new Gson();
        }
        dialog = DialogUtil.getProgressDialog(act, act.getResources().getString(R.string.ui_net_request));
        showDialog = isShowDialog;
        this.config = config;
    }

    /**
     * 显示进度条
     */
    public void showProgress() {
        try {
            if (dialog != null) {
                // Cancelling the dialog cancels every request on the activity's queue that carries
                // the shared tag, not only this one.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (act.mRequestQueue != null) {
                            act.mRequestQueue.cancelAll("com.jane.demo.volley");
                        }
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏进度条
     */
    public void dismissProgress() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                // Clearing the reference makes later dismiss calls do nothing, and showProgress
                // then has no dialog to show.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(final VolleyCallback callback) {
        // A null config does nothing, and a method string other than get, post or upload matches
        // no case and sends nothing.
        if (config != null) {
            if (showDialog) {
                // baseGet and basePost also show the dialog through showProgress; upload relies on
                // this call alone, as it does not call showProgress.
                dialog.show();
            }
            switch (config.getMethod()) {
                case "get":
                    baseGet(config.getWebAddress(), config.getData(), callback);
                    break;
                case "post":
                    basePost(config.getWebAddress(), config.getData(), callback);
                    break;
                case "upload":
                    upload(config.getWebAddress(), callback, config.getFiles(), config.getData());
                    break;

            }
        }
    }


    public void baseGet(String url, HashMap<String, String> params, final VolleyCallback callBack) {
        Log.i("http_get_url", "" + url);
        if (config.getData() != null) {
            Log.i("http_get_data", "" + params);
        }
        // A null url only closes the dialog, and no callback runs.
        if (null == url) {
            dismissProgress();
        } else {
            if (showDialog) {
                showProgress();
            }

            // Params are appended in HashMap iteration order, unencoded, each followed by &: a
            // base of p with {id=7} becomes p?id=7&.
            if (params != null && params.size() > 0) {
                url = url + "?";
                Iterator iter = params.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Object key = entry.getKey();
                    Object val = entry.getValue();
                    url = url + key + "=" + val + "&";
                }
            }
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            response(callBack, response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handleError(callBack, error);
                }
            });
            // The queue lives on the activity and is created once, so all requests from that
            // activity share it.
            if (act.mRequestQueue == null) {
                act.mRequestQueue = Volley.newRequestQueue(act);
            }

            // Uses a 20000 ms initial timeout with Volley's default retry count and backoff
            // multiplier, the same policy set on all three request kinds.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // This is the tag the dialog's cancel listener cancels by.
            stringRequest.setTag("com.jane.demo.volley");
            act.mRequestQueue.add(stringRequest);
        }
    }

    private void upload(String url, final VolleyCallback callback, final HashMap<String, String> files, final HashMap<String, String> params) {
        Log.i("http_upload_url", "" + url);
        if (config.getData() != null) {
            Log.i("http_upload_data", "" + params);
        }
        if (config.getFiles() != null) {
            Log.i("http_upload_file", "" + files);
        }
        if (null == url) {
            dismissProgress();
        } else {
            // MultiPartRequest takes the error listener before the success listener, and both
            // route into the same handleError and response as the other paths.
            MultiPartRequest multiPartRequest = new MultiPartRequest<String>(url, files, params, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    handleError(callback, error);
                }
            }, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    response(callback, response);
                }
            });

            if (act.mRequestQueue == null) {
                act.mRequestQueue = Volley.newRequestQueue(act);
            }
            multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            multiPartRequest.setTag("com.jane.demo.volley");
            act.mRequestQueue.add(multiPartRequest);
        }
    }

    public void basePost(String url, final HashMap<String, String> params, final VolleyCallback callBack) {
        Log.i("http_post_url", "" + url);
        if (config.getData() != null) {
            Log.i("http_post_data", "" + params);
        }
        if (null != url) {
            if (showDialog) {
                showProgress();
            }
            // Params go as a JSON body, not form fields, so every value arrives as a JSON string.
            // A config without data sends an empty object.
            final JSONObject jsonObject = new JSONObject(params != null ? params : new HashMap<String, String>());
            // Volley parses the reply as a JSON object, so a body that is not an object reaches
            // handleError as a ParseError. A valid object is turned back into text for response.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            response(callBack, response.toString());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handleError(callBack, error);
                }
            });
            if (act.mRequestQueue == null) {
                act.mRequestQueue = Volley.newRequestQueue(act);
            }
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonRequest.setTag("com.jane.demo.volley");
            act.mRequestQueue.add(jsonRequest);
        }
    }

    void handleError(final VolleyCallback callBack, VolleyError error) {
        // The dialog is closed before the callbacks run.
        dismissProgress();
        resultModel = new BaseModel();
        resultModel.setRequest_code(config.getRequestCode());
        // Error classes map to four message strings read from the application context: timeout;
        // network (no connection, server, auth or network error); parse; and anything else as
        // unknown.
        if (error instanceof TimeoutError) {
            resultModel.setError_msg(PuBeiApplication.getInstance().getApplicationContext().getResources().getString(R.string.err_timeout));

        } else if (error instanceof NoConnectionError || error instanceof ServerError || error instanceof AuthFailureError || error instanceof NetworkError) {
            resultModel.setError_msg(PuBeiApplication.getInstance().getApplicationContext().getResources().getString(R.string.err_net));
        } else if (error instanceof ParseError) {
            resultModel.setError_msg(PuBeiApplication.getInstance().getApplicationContext().getResources().getString(R.string.err_data));
        } else {
            resultModel.setError_msg(PuBeiApplication.getInstance().getApplicationContext().getResources().getString(R.string.err_unknow));
        }
        // The 0 marks a transport or parse failure, while response passes 1 when the server
        // answered but success was not true. onTaskFinished follows in both cases.
        callBack.onTaskFail(resultModel, 0);
        callBack.onTaskFinished(resultModel);
    }


    /**
     * 请求成功
     *
     * @param callBack 回调方法
     * @param response 返回数据
     */
    public void response(final VolleyCallback callBack, String response) {
        Log.i("response", response);
        dismissProgress();
        // With neither cls nor element set, the typed reparse keeps the plain BaseModel form.
        Type type = BaseModel.class;
        BaseModel resultModel;
        try {
            // The first pass reads only the untyped envelope to learn whether success is the
            // string true, and only then is the typed reparse done.
            resultModel = mGson.fromJson(response, BaseModel.class);
            if ("true".equals(resultModel.getSuccess())) {
                // Type choice: cls ArrayList with element E gives BaseModel<ArrayList<E>>, any
                // other cls C gives BaseModel<C>, and no cls but an element E also gives
                // BaseModel<ArrayList<E>>.
                if (config.getCls() != null) {
                    if (config.getCls().getName().equals(ArrayList.class.getName())) {
                        type = $Gson$Types.newParameterizedTypeWithOwner(null, BaseModel.class, $Gson$Types.newParameterizedTypeWithOwner(null, config.getCls(), config.getElement()));
                    } else {
                        type = $Gson$Types.newParameterizedTypeWithOwner(null, BaseModel.class, config.getCls());
                    }
                } else {
                    if (config.getElement() != null) {
                        type = $Gson$Types.newParameterizedTypeWithOwner(null, BaseModel.class, $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, config.getElement()));
                    }
                }
                // The whole reply is parsed a second time with the chosen type, replacing the
                // first result, while a failed reply keeps the untyped one.
                resultModel = mGson.fromJson(response, type);
            }
        } catch (RuntimeException e) {
            // A reply that is not the JSON envelope (an HTML page, an empty body) is a parse error.
            handleError(callBack, new ParseError(e));
            return;
        }
        // The request code comes from the config, so a callback can tell which configured request
        // a result belongs to.
        resultModel.setRequest_code(config.getRequestCode());
        if ("true".equals(resultModel.getSuccess())) {
            callBack.onTaskSuccess(resultModel);
        } else {
            // Any success value other than the exact string true, including null, counts as
            // failure.
            callBack.onTaskFail(resultModel, 1);
        }
        callBack.onTaskFinished(resultModel);
    }


}
