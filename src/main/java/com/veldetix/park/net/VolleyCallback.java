package com.veldetix.park.net;

import com.veldetix.park.model.BaseModel;

/**
 * 网络访问回调
 * 
 */
public interface VolleyCallback {
	/**
	 * 请求成功
	 * 
	 * @param rq
	 */
	void onTaskSuccess(BaseModel rq);

	/**
	 * 请求结束
	 * 
	 * @param rq
	 */
	void onTaskFinished(BaseModel rq);

	/**
	 * 请求失败
	 * 
	 * @param rq
	 */
	void onTaskFail(BaseModel rq, int tag);
}
