/*
 * Builds and starts one server call per endpoint of the parking app. Each static method fills a
 * fresh RequestConfig with a request code, a URL formed from AppConfig.SERVER_URL plus an endpoint
 * name (sometimes with one argument appended as a path segment), an HTTP method name and the class
 * the reply should be read into. Post calls also attach a map of form fields. The config is then
 * wrapped in a BaseRequest bound to the calling activity, started, and appended to that activity's
 * baseRequest_list. The class holds no state of its own, and every request code string used here
 * is different from the others.
 */
package com.veldetix.park.net;

import com.veldetix.park.activity.BaseVolleyActivity;
import com.veldetix.park.finals.AppConfig;
import com.veldetix.park.model.AdInfoModel;
import com.veldetix.park.model.OrderModel;
import com.veldetix.park.model.PayModel;
import com.veldetix.park.model.StopModel;
import com.veldetix.park.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 停车接口类
 */
public class ProtocolBill {

	/**
	 * The phone number is appended straight after the slash, so "13800000000" yields SERVER_URL +
	 * "GetMessageCode/13800000000". With Object.class as the result type, no specific model is
	 * named for the reply.
	 */
	public static void getMessageCode(BaseVolleyActivity act, String phonenum) {
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_get_mesage_code");
		rc.setWebAddress(AppConfig.SERVER_URL + "GetMessageCode/"+phonenum);
		rc.setMethod("get");
		rc.setCls(Object.class);
		// Uses the two-argument BaseRequest constructor. autoLogin, getAdvertisementInfo,
		// getRequirePayment, getHistoryPayment, getFeeRule, getParkings and aboutUs pass an extra
		// false instead.
		BaseRequest rq = new BaseRequest(act, rc);
		// The request is started before it is added to the activity's list, so that list receives
		// requests that are already running.
		rq.start(act);
		act.baseRequest_list.add(rq);
	}

	/**
	 * Posts mobile, code and guid as form fields and names UserModel as the reply type.
	 */
	public static void login(BaseVolleyActivity act,String mobile,String code,String guid) {
		HashMap<String, String> data = new HashMap<>();
		data.put("mobile", mobile);
		data.put("code", code);
		data.put("guid", guid);
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_login");
		rc.setWebAddress(AppConfig.SERVER_URL + "Login");
		rc.setMethod("post");
		rc.setCls(UserModel.class);
		rc.setData(data);
		BaseRequest rq = new BaseRequest(act, rc);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}

	/**
	 * Differs from login in three ways: it sends no code field, uses a different request code and
	 * endpoint, and passes false as the third BaseRequest argument.
	 */
	public static void autoLogin(BaseVolleyActivity act,String mobile,String guid) {
		HashMap<String, String> data = new HashMap<>();
		data.put("mobile", mobile);
		data.put("guid", guid);
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_auto_login");
		rc.setWebAddress(AppConfig.SERVER_URL + "AutoLogin");
		rc.setMethod("post");
		rc.setCls(UserModel.class);
		rc.setData(data);
		BaseRequest rq = new BaseRequest(act, rc,false);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}

	/**
	 * Sends the same mobile and guid pair as autoLogin, but names no model for the reply.
	 */
	public static void logout(BaseVolleyActivity act,String mobile,String guid) {
		HashMap<String, String> data = new HashMap<>();
		data.put("mobile", mobile);
		data.put("guid", guid);
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_logout");
		rc.setWebAddress(AppConfig.SERVER_URL + "Logout");
		rc.setMethod("post");
		rc.setCls(Object.class);
		rc.setData(data);
		BaseRequest rq = new BaseRequest(act, rc);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}

	public static void getAdvertisementInfo(BaseVolleyActivity act){
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_get_advertisement_info");
		rc.setWebAddress(AppConfig.SERVER_URL + "GetAdvertisementInfo");
		rc.setMethod("get");
		// Setting ArrayList as the class and AdInfoModel as the element describes the reply as a
		// list of ad entries. The other list-returning calls follow the same pairing.
		rc.setCls(ArrayList.class);
		rc.setElement(AdInfoModel.class);
		BaseRequest rq = new BaseRequest(act, rc,false);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}

	public static void getRequirePayment(BaseVolleyActivity act,String phone){
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_get_require_payment");
		rc.setWebAddress(AppConfig.SERVER_URL + "GetRequirePayment/"+phone);
		rc.setMethod("get");
		rc.setCls(ArrayList.class);
		rc.setElement(OrderModel.class);
		BaseRequest rq = new BaseRequest(act, rc,false);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}
	/**
	 * Has the same OrderModel list shape as getRequirePayment. Only the request code and endpoint
	 * path differ.
	 */
	public static void getHistoryPayment(BaseVolleyActivity act,String phone){
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_history_payment");
		rc.setWebAddress(AppConfig.SERVER_URL + "GetHistoryPayment/"+phone);
		rc.setMethod("get");
		rc.setCls(ArrayList.class);
		rc.setElement(OrderModel.class);
		BaseRequest rq = new BaseRequest(act, rc,false);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}
	public static void getLargessRule(BaseVolleyActivity act){
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_get_largess_rule");
		rc.setWebAddress(AppConfig.SERVER_URL + "GetLargessRule");
		rc.setMethod("get");
		rc.setCls(Object.class);
		BaseRequest rq = new BaseRequest(act, rc);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}
	/**
	 * The parking id goes in as a path segment, so "P12" gives SERVER_URL + "GetFeeRule/P12".
	 */
	public static void getFeeRule(BaseVolleyActivity act,String parkingId){
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_get_fee_rule");
		rc.setWebAddress(AppConfig.SERVER_URL + "GetFeeRule/"+parkingId);
		rc.setMethod("get");
		rc.setCls(Object.class);
		BaseRequest rq = new BaseRequest(act, rc,false);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}
	public static void feedBack(BaseVolleyActivity act,String mobile,String content){
		HashMap<String, String> data = new HashMap<>();
		data.put("mobile", mobile);
		data.put("content", content);
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_feed_back");
		rc.setWebAddress(AppConfig.SERVER_URL + "FeedBack");
		rc.setMethod("post");
		rc.setCls(Object.class);
		rc.setData(data);
		BaseRequest rq = new BaseRequest(act, rc);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}

	/**
	 * Longitude, latitude and radius are sent as the caller's strings without any formatting or
	 * range check here. The reply is read as a list of StopModel.
	 */
	public static void getParkings(BaseVolleyActivity act,String lng,String lat,String radius){
		HashMap<String, String> data = new HashMap<>();
		data.put("lng", lng);
		data.put("lat", lat);
		data.put("radius",radius);
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_get_parkings");
		rc.setWebAddress(AppConfig.SERVER_URL + "GetParkings");
		rc.setMethod("post");
		rc.setCls(ArrayList.class);
		rc.setElement(StopModel.class);
		rc.setData(data);
		BaseRequest rq = new BaseRequest(act, rc,false);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}

	public static void aboutUs(BaseVolleyActivity act){
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_about_us");
		rc.setWebAddress(AppConfig.SERVER_URL + "AboutUs");
		rc.setMethod("get");
		rc.setCls(Object.class);
		BaseRequest rq = new BaseRequest(act, rc,false);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}

	/**
	 * Sends the full profile in one post, including two plate numbers that are each split into two
	 * parts.
	 */
	public static void editUserInfo(BaseVolleyActivity act,String mobile,String userName,String gender
	,String plateNumber1_1,String plateNumber1_2,String plateNumber2_1,String plateNumber2_2,String email){
			// Every key except email is stored exactly as passed, so a null argument becomes a
			// null value in the map.
			HashMap<String, String> data = new HashMap<>();
			data.put("mobile", mobile);
			data.put("userName", userName);
			data.put("gender", gender);
			data.put("plateNumber1_1", plateNumber1_1);
			data.put("plateNumber1_2", plateNumber1_2);
			data.put("plateNumber2_1", plateNumber2_1);
			data.put("plateNumber2_2", plateNumber2_2);
			// A null email is replaced by an empty string, which keeps the email key present with
			// a non-null value.
			if (email != null) {
				data.put("email", email);
			}else{
				data.put("email","");
			}
			RequestConfig rc = new RequestConfig();
			rc.setRequestCode("rq_edit_user_info");
			rc.setWebAddress(AppConfig.SERVER_URL + "EditUserInfo");
			rc.setMethod("post");
			rc.setCls(Object.class);
			rc.setData(data);
			BaseRequest rq = new BaseRequest(act, rc);
			rq.start(act);
			act.baseRequest_list.add(rq);
	}

	/**
	 * Unlike editUserInfo, the email here goes into the map as passed, with no null substitution.
	 */
	public static void setZFPwd(BaseVolleyActivity act,String mobile,String password,String email){
		HashMap<String, String> data = new HashMap<>();
		data.put("mobile", mobile);
		data.put("password", password);
		data.put("email",email);
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_set_zf_pwd");
		rc.setWebAddress(AppConfig.SERVER_URL + "SetZFPwd");
		rc.setMethod("post");
		rc.setCls(Object.class);
		rc.setData(data);
		BaseRequest rq = new BaseRequest(act, rc);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}
	/**
	 * Sends the old and new password side by side, keyed by mobile. Nothing in this method
	 * compares them.
	 */
	public static void editZFPwd(BaseVolleyActivity act,String mobile,String oldPassword,String newPassword){
		HashMap<String, String> data = new HashMap<>();
		data.put("mobile", mobile);
		data.put("oldPassword",oldPassword);
		data.put("newPassword",newPassword);
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_edit_zf_pwd");
		rc.setWebAddress(AppConfig.SERVER_URL + "EditZFPwd");
		rc.setMethod("post");
		rc.setCls(Object.class);
		rc.setData(data);
		BaseRequest rq = new BaseRequest(act, rc);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}
	/**
	 * Only the mobile number is posted. No password or email field is sent.
	 */
	public static void forgotPwd(BaseVolleyActivity act,String mobile){
		HashMap<String, String> data = new HashMap<>();
		data.put("mobile", mobile);
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_forgot_pwd");
		rc.setWebAddress(AppConfig.SERVER_URL + "ForgotPwd");
		rc.setMethod("post");
		rc.setCls(Object.class);
		rc.setData(data);
		BaseRequest rq = new BaseRequest(act, rc);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}
	/**
	 * Field insertion order has no effect, because HashMap does not keep the order in which keys
	 * are added. The reply is read into PayModel.
	 */
	public static void getCZOrderInfo(BaseVolleyActivity act,String mobile,String money,String payMethod){
		HashMap<String, String> data = new HashMap<>();
		data.put("payMethod",payMethod);
		data.put("money", money);
		data.put("mobile", mobile);

		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_get_cz_order_info");
		rc.setWebAddress(AppConfig.SERVER_URL + "GetCZOrderInfo");
		rc.setMethod("post");
		rc.setCls(PayModel.class);
		rc.setData(data);
		BaseRequest rq = new BaseRequest(act, rc);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}
	public static void getCZResult(BaseVolleyActivity act,String OrderNumber){
		// The map stays empty. The order number reaches the server only through the path, for
		// example "GetCZResult/" + "A1" gives SERVER_URL + "GetCZResult/A1".
		HashMap<String, String> data = new HashMap<>();
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_get_cz_result");
		rc.setWebAddress(AppConfig.SERVER_URL + "GetCZResult/"+OrderNumber);
		rc.setMethod("get");
		rc.setCls(Object.class);
		rc.setData(data);
		BaseRequest rq = new BaseRequest(act, rc);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}

	/**
	 * Carries plate number, mobile, money, payment method and flag as strings exactly as given,
	 * and reads the reply into PayModel like getCZOrderInfo.
	 */
	public static void getParkingOrderInfo(BaseVolleyActivity act,String plateNumber,String mobile,String money,String payMethod,String flag){
		HashMap<String, String> data = new HashMap<>();
		data.put("plateNumber", plateNumber);
		data.put("mobile", mobile);
		data.put("money", money);
		data.put("payMethod", payMethod);
		data.put("flag", flag);
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_get_parking_order_info");
		rc.setWebAddress(AppConfig.SERVER_URL + "GetParkingOrderInfo");
		rc.setMethod("post");
		rc.setCls(PayModel.class);
		rc.setData(data);
		BaseRequest rq = new BaseRequest(act, rc);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}

	public static void getParkingFeePayResult(BaseVolleyActivity act,String OrderNumber){
		// As in getCZResult, an empty map is attached and the order number travels only in the
		// path.
		HashMap<String, String> data = new HashMap<>();
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_get_parking_fee_pay_result");
		rc.setWebAddress(AppConfig.SERVER_URL + "GetParkingFeePayResult/"+OrderNumber);
		rc.setMethod("get");
		rc.setCls(Object.class);
		rc.setData(data);
		BaseRequest rq = new BaseRequest(act, rc);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}

	/**
	 * Posts the order number together with the password, and names no specific model for the
	 * reply.
	 */
	public static void pay(BaseVolleyActivity act,String orderNumber,String password){
		HashMap<String, String> data = new HashMap<>();
		data.put("orderNumber", orderNumber);
		data.put("password", password);
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_pay");
		rc.setWebAddress(AppConfig.SERVER_URL + "Pay");
		rc.setMethod("post");
		rc.setCls(Object.class);
		rc.setData(data);
		BaseRequest rq = new BaseRequest(act, rc);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}
	/**
	 * Sends the same password field as pay, but keyed by mobile rather than by order number, to
	 * its own endpoint and request code.
	 */
	public static void CheckPayPWD(BaseVolleyActivity act,String mobile,String password){//支付验证密码
		HashMap<String, String> data = new HashMap<>();
		data.put("mobile", mobile);
		data.put("password", password);
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_checkpaypwd");
		rc.setWebAddress(AppConfig.SERVER_URL + "CheckPayPWD");
		rc.setMethod("post");
		rc.setCls(Object.class);
		rc.setData(data);
		BaseRequest rq = new BaseRequest(act, rc);
		rq.start(act);
		act.baseRequest_list.add(rq);
	}
}
