/*
 * Runs a driver's group car-insurance application: it looks up the current application for the
 * phone number saved in preferences, reacts to its status, and uploads a driving-licence photo
 * when one is needed. init() requests "currentOne", stores the application fields and the
 * estimation list in shared fields, then sends message 3 so the handler calls chargeJump with the
 * stored status. A successful upload in processSelectedPhoto sends message 4, which starts a Timer
 * that reruns init() every 5 seconds. chargeJump, finish and destoryTimer stop that polling once a
 * status needs no further waiting.
 */
package com.quatetro.vehicleclient.component.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.utils.BaseParams;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.RegisterParams;
import com.litesuits.android.log.Log;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.MultipartBody;
import com.litesuits.http.request.content.multi.InputStreamPart;
import com.litesuits.http.request.content.multi.StringPart;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpExceptionHandler;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *保险组团购买
 */
public class CarInsuranceGroupPurchaseActivity extends WithActionSheetActivity implements
View.OnClickListener{
	private Button calc_upload_driver_license_btn;
	private boolean isLogin;
	private String phoneNumber;
	private String statusType;//申请单状态
	private String id;//申请单ID
	private String operating;//操作状态
	private  String operatingComments;//意见
	private String updated;//更新时间
	private String estimationId;//报价单ID
	private String refereePhone;//推荐人电话
	private String driverPhone;//司机电话
	private String[] baodan_id;//保险ID
	private String[] baodan_policyNo;//保单编号
	private String[] baodan_total;//总金额
	private String[] baodan_couponAmount;//优惠金额
	private String[] baodan_type;//保单类型
	private String estimations;
	/**
	 * Each map holds one estimation's fields as strings and is passed whole to the pay screen;
	 * init() clears it before refilling so repeated polls do not pile up entries.
	 */
	private List< HashMap<String,Object> > mDataList = new ArrayList< HashMap<String,Object> >();
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_insurance_group);	
		calc_upload_driver_license_btn = (Button)findViewById(R.id.btn_calc_upload_driver_license);
		calc_upload_driver_license_btn.setOnClickListener(this);
		phoneNumber =  PreferenceUtils.getString("phone", "");
		// With no saved phone the status is not queried until the button is pressed.
		if(!phoneNumber.equals("")){
			init();
		}	
	}
	/**
	 * Maps the server status to the next step. EMPTY and REFUSED lead to a new photo choice,
	 * APPLIED and CALCULATING only relabel and disable the button while polling goes on, and
	 * CALCULATED opens the pay screen and closes this one. PAID, EXPIRED, COMMITTED and any
	 * unknown status stop the timer.
	 */
	protected void chargeJump(String statusType) {
		if("EMPTY".equals(statusType)){
			showDialogToTakeChoosePicture();
			destoryTimer();
		}else if("APPLIED".equals(statusType)){
			calc_upload_driver_license_btn.setText("您的驾驶证上传成功了\n请等待管理员估算");
			calc_upload_driver_license_btn.setClickable(false);
		}else if("CALCULATED".equals(statusType)){
			// The pay screen gets the application id, both phone numbers and the estimation list;
			// the list is cast to Serializable because its runtime type is ArrayList of HashMap.
			Intent intent = new Intent(this, CarInsuranceGroupPurchaseSelectPayActivity.class);
			 intent.putExtra("id", id); 
			 intent.putExtra("refereePhone", refereePhone); 
			 intent.putExtra("driverPhone", driverPhone);  
			 intent.putExtra("data", (Serializable)mDataList);
			 startActivity(intent);
			 // finish() is overridden to call destoryTimer, so this branch also ends polling.
			 finish();
		}else if("PAID".equals(statusType)){
			calc_upload_driver_license_btn.setText("您已经买过保险");
			calc_upload_driver_license_btn.setClickable(false);	
			destoryTimer();
		}else if("EXPIRED".equals(statusType)){
			destoryTimer(); 
		}else if("COMMITTED".equals(statusType)){
			destoryTimer(); 
		}else if("CALCULATING".equals(statusType)){
			calc_upload_driver_license_btn.setText("您的保单正在估算中\n请耐心等待");
			calc_upload_driver_license_btn.setClickable(false);
		}
		else if("REFUSED".equals(statusType)){
			destoryTimer();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			// operatingComments comes from the last non-EMPTY response and holds the reason shown
			// before asking for a new photo.
			builder.setMessage(operatingComments+"，请重新上传");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface arg0, int arg1) {					
					showDialogToTakeChoosePicture();
				}
			});
			builder.show();			
		}else if("CANCELLED".equals(statusType)){
			//已取消，不做处理
		}
		else{
			Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
			destoryTimer();
		}

	}
	/**
	 * Copies one key as a string into the estimation map, or an empty string when the key is
	 * absent, so the pay screen always finds every coverage key; for example a JSON object without
	 * "damage" yields "damage" mapped to "".
	 */
	private void checkNull(JSONObject json,Map<String,Object> estimation,String context) {
		if(json.has(context)){
			try {
				estimation.put(context, json.getString(context));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			estimation.put(context, "");
		}		
	}

	/**
	 * Runs from onCreate, onClick and the polling timer's own thread, so it rereads the phone each
	 * time and hands the result to the handler instead of touching views directly.
	 */
	private void init(){
		phoneNumber =  PreferenceUtils.getString("phone", "");	
		String url = HttpSender.getTargetV1URL("currentOne");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone",phoneNumber));	
		HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {	
			@Override
			public void onResponse(HttpResponse response) {
				// Responses other than 200 are ignored, so no message is sent and the screen stays
				// as it is.
				if(response.getStatusLine().getStatusCode() == 200){
					try {
						String str = EntityUtils.toString(response.getEntity());
						JSONObject jsonObj = new JSONObject(str).getJSONObject("insuranceApplication");
						statusType = jsonObj.getString("statusType");

						// For EMPTY only the status is read; the other fields keep whatever the
						// previous response set.
						if(!statusType.equals("EMPTY")){
							id = jsonObj.getString("id");
							operating = jsonObj.getString("operating");
							operatingComments = jsonObj.getString("operatingComments");
							updated = jsonObj.getString("updated");
							estimationId = jsonObj.getString("estimationId");
							refereePhone = jsonObj.getString("refereePhone");
							driverPhone = jsonObj.getString("driverPhone");
							// Estimations are only parsed for states that carry quotes; with two
							// entries in the array, mDataList ends with two maps.
							if("CALCULATED".equals(statusType) || "PAID".equals(statusType)  || "COMMITTED".equals(statusType)){
								JSONArray jsonArr = new JSONArray(jsonObj.getString("estimations")); 
								baodan_id = new String[jsonArr.length()];
								baodan_policyNo = new String[jsonArr.length()];
								baodan_total = new String[jsonArr.length()];
								baodan_couponAmount = new String[jsonArr.length()];
								baodan_type = new String[jsonArr.length()];
								mDataList.clear();
								JSONObject json;
								for(int i = 0; i < jsonArr.length(); i++){
									json = (JSONObject) jsonArr.get(i);
									Map<String,Object> estimation = new HashMap<String, Object>();									
									estimation.put("id", json.getString("id"));
									estimation.put("policyNo", json.getString("policyNo"));
									estimation.put("total", json.getString("total"));
									estimation.put("couponAmount", json.getString("couponAmount"));
									estimation.put("type", json.getString("type"));
									// These coverage items may be missing from an estimation,
									// unlike the five keys read above with getString, which throw
									// when absent.
									checkNull(json, estimation, "trafficForce");
									checkNull(json, estimation, "carboatFee");
									checkNull(json, estimation, "damage");
									checkNull(json, estimation, "thirdParty");
									checkNull(json, estimation, "majorDriver");
									checkNull(json, estimation, "passenger");
									checkNull(json, estimation, "importedGlass");
									checkNull(json, estimation, "other");
									mDataList.add((HashMap<String, Object>) estimation);
								}											
							}			
						}
						// Sent only after every field parsed; a JSONException from a missing
						// required key skips it, so chargeJump is not called for that response.
						handler.sendEmptyMessage(3);
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onExcepiont(Exception ex) {
				Log.d("aaa",ex.toString());
			}		    	
		});					
	}

	private ProgressDialog progressDialog; //进度条
	private int pro;
	/**
	 * Bound to a view, which calls it with the pressed view.
	 */
	public void backAction(View view){				
		finish();    
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving the activity's window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}	

	@Override
	public void onPause() 
	{
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onPause();
		// Ends the analytics page span that onResume opened under the same name.
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}
	/**
	 * 销毁计时器
	 */
	public void destoryTimer(){
		// Nulling both fields turns repeated calls into no-ops, so finish and the status branches
		// can each call it safely.
		if(timer != null){
			timer.cancel();
			timer = null;
			task = null;
		}
	} 
	@Override
	public void finish() {
		destoryTimer();
		super.finish();
	}
	private TimerTask task;  
	private Timer timer;  
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() 	{
		@Override
		public void handleMessage(Message msg) 	{
			// Message 3 means init() stored a fresh status.
			if (msg.what ==  3) { 
				chargeJump(statusType);
			}
			if (msg.what ==  1) { 
				progressDialog.setProgress(pro); 
			}
			if(msg.what == 2){
				progressDialog.dismiss();
				Intent intent = new Intent(CarInsuranceGroupPurchaseActivity.this,CarInsuranceGroupPurchaseSelectPayActivity.class);
				startActivity(intent);
			}
			// Message 4 comes after a successful licence upload; the first run starts at once and
			// then every 5000 ms.
			if(msg.what == 4){
				// 每5秒轮询一次申请单状态
				timer = new Timer();
				task = new TimerTask() { 	    
					@Override  
					public void run() {  
						init();
					}  
				}; 
				timer.schedule(task, 0, 5000);
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onClick(View v) {
		// The phone is read again because the user may have logged in after onCreate; without it
		// the login screen opens, otherwise the status is queried again.
		if(v == calc_upload_driver_license_btn){
			phoneNumber =  PreferenceUtils.getString("phone", "");
			if(phoneNumber.equals("")){
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else{
				init();
			}
		}	
	}
	@Override
	protected void processSelectedPhoto(final Bitmap bitmap) 
	{
		// Builds a multipart POST with phone, appKey, token and the photo as a PNG part, sent
		// asynchronously to "uploadDrivingLicense".
		final Bitmap head = bitmap;
		String phone	= PreferenceUtils.getString("phone", "");
		RegisterParams params = new RegisterParams(phone);	
		MultipartBody body = new MultipartBody();
		body.addPart(new StringPart("phone", params.phone));
		body.addPart(new StringPart("appKey", params.appKey));
		body.addPart(new StringPart("token", params.getToken()));
		body.addPart(new InputStreamPart("photo", IoUtils.bitmap2InputStream(head, 1), "photo.png", "image/png"));		
		// The request sent to the service.
		Request request = new Request(HttpSender.getTargetV1URL("uploadDrivingLicense"));
		request.setMethod(HttpMethod.Post);
		request.setHttpBody(body);	
		// The configuration of the http.
		LiteHttpClient client = LiteHttpClient.newApacheHttpClient(this);
		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(client);
		asyncExcutor.execute(request, new HttpModelHandler<BaseParams.ApiResult>() {
			@Override
			protected void onSuccess(BaseParams.ApiResult data, Response res) {
				// The bitmap is recycled on both success and failure because the request has
				// finished with it by then.
				head.recycle();
				// Only code 0 counts as success; any other code leaves the button unchanged and
				// starts no polling.
				if(data.code == 0){
					Toast.makeText(CarInsuranceGroupPurchaseActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
					calc_upload_driver_license_btn.setText("您的驾驶证照片已经上传成功，正在等待管理员进行下一步操作");
					calc_upload_driver_license_btn.setClickable(false);
					// Starts polling so the screen follows the application as the administrator
					// moves it on.
					handler.sendEmptyMessage(4);
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				head.recycle();
				// Sorts the failure into server, network or client errors, each with its own
				// toast.
				new HttpExceptionHandler() {
					@Override
					protected void onServerException(HttpServerException httpServerException, HttpServerException.ServerException serverException, HttpStatus httpStatus) {
						Toast.makeText(CarInsuranceGroupPurchaseActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
					}
					@Override
					protected void onNetException(HttpNetException httpNetException, HttpNetException.NetException netException) {
						Toast.makeText(CarInsuranceGroupPurchaseActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
					@Override
					protected void onClientException(HttpClientException httpClientException, HttpClientException.ClientException clientException) {
						Toast.makeText(CarInsuranceGroupPurchaseActivity.this, "客户端异常", Toast.LENGTH_SHORT).show();
					}
				}.handleException(e);
			}
		});
	}


}
