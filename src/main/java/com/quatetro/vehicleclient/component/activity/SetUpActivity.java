/*
 * Settings screen: onCreate finds seven menu rows and an exit button and registers this activity
 * as the click listener for all of them. onStart then fills the hotline number from preferences
 * and the installed version name. onClick dispatches on the clicked view id: it opens a
 * sub-screen, confirms a phone call, runs an update check that can mark the version label as
 * latest, or confirms an exit. A confirmed exit wipes preferences, restores the agreement flag and
 * returns RESULT to the caller. onResume and onPause bracket a Umeng analytics page session.
 */
package com.quatetro.vehicleclient.component.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

@SuppressLint("CommitPrefEdits")
public class SetUpActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout service_price,share_friends,feedback,about_us,driving_agreement,service_hotline,new_versions;
	private Button exitButton;
	/**
	 * Result code passed to setResult when the user confirms exit, so whoever started this screen
	 * for a result can tell a logout happened.
	 */
	public static int RESULT = 1001;
	private TextView versions_code;
	/**
	 * Set by getVersionName on every onStart; stays null if the package lookup has never
	 * succeeded, and the update listener appends a suffix to it.
	 */
	private String versionName;
	private TextView service_phone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_activity);

		service_price = (RelativeLayout) findViewById(R.id.service_price);
		service_price.setOnClickListener(this);
		share_friends = (RelativeLayout) findViewById(R.id.share_friends);
		share_friends.setOnClickListener(this);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		feedback.setOnClickListener(this);
		about_us  = (RelativeLayout) findViewById(R.id.about_us);
		about_us.setOnClickListener(this);
		driving_agreement = (RelativeLayout) findViewById(R.id.driving_agreement);
		driving_agreement.setOnClickListener(this);
		service_hotline = (RelativeLayout) findViewById(R.id.service_hotline);
		service_hotline.setOnClickListener(this);
		new_versions = (RelativeLayout) findViewById(R.id.new_versions);
		new_versions.setOnClickListener(this);
		exitButton = (Button) findViewById(R.id.exit);
		exitButton.setOnClickListener(this);

		versions_code = (TextView) findViewById(R.id.versions_code);

		service_phone = (TextView) findViewById(R.id.service_phone);
	}
	

	/**
	 * Closes the screen without setting a result, unlike a confirmed exit.
	 */
	public void backAction(View v){
		finish();	
	}
	@Override
	public void onStart() {
		super.onStart();
		// Read again on every start so a number stored while another screen was open shows here;
		// the empty default leaves the hotline row inert because of the blank check in onClick.
		service_phone.setText(PreferenceUtils.getString("serviceNum", ""));
		getVersionName();
	}
	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		if(viewId == R.id.service_price){
			Intent priceIntent = new Intent(this,ServicePriceActivity.class);
			startActivity(priceIntent);
		}else if(viewId == R.id.share_friends){
			Intent shareIntent = new Intent(this,RecommendFriendsActivity.class);
			startActivity(shareIntent);
		}else if(viewId == R.id.feedback){
			Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
			startActivity(feedbackIntent);
		}else if(viewId == R.id.about_us){
			Intent aboutIntent = new Intent(this, AboutUsActivity.class);
			startActivity(aboutIntent);
		}else if(viewId == R.id.driving_agreement){
			Intent daijiaAgreementIntent = new Intent(this,DaijiaAgreementActivity.class);
			startActivity(daijiaAgreementIntent);
		}else if(viewId == R.id.service_hotline){
			// With a blank number no dialog appears and the tap does nothing.
			if(StringUtils.isNotBlank(service_phone.getText().toString())){
				new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("拨打电话"+service_phone.getText().toString()+"?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Reads the label at the moment of confirmation, so it dials whatever
						// number onStart last loaded.
						Utils.call(SetUpActivity.this, service_phone.getText().toString());
					}
				})
				.setNegativeButton("取消", null)
				.show();}
		}else if(viewId == R.id.new_versions){
			
			UmengUpdateAgent.forceUpdate(this);
			UmengUpdateAgent.setDeltaUpdate(false); 
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {                     
			@Override
			public void onUpdateReturned(int updateCode, UpdateResponse updateInfo) {      
			// Only code 1 changes the label; for example versionName "2.0" becomes "2.0(最新版本)".
			// Every other code leaves the label as it is.
			switch (updateCode) {                 
			case 1: // no newer version available
			versions_code.setText(versionName+"(最新版本)");                 
			break;                 
			default:
			break;
					}         
			}     });     
		}else if(viewId == R.id.exit){
			Dialog dialog = new AlertDialog.Builder(SetUpActivity.this)
			.setTitle("信息提示")
             .setMessage("确定要退出系统吗?")
             .setPositiveButton("确定",new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing wipes every stored preference, including the service number.
						PreferenceUtils.clear();
						// Written after clear so that the agreement acceptance survives the
						// logout.
						PreferenceUtils.putBoolean("isAgreed", true);
						setResult(RESULT,new Intent());
						finish();
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
				dialog.show();
		}
	}
	
	private void getVersionName() {
		PackageManager packageManager = getPackageManager();  
        PackageInfo packInfo;  
        try {  
            // Flag 0 asks for no extra package details; only versionName is needed.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);  
            versionName = packInfo.versionName;                        
        } catch (PackageManager.NameNotFoundException e) {  
        }  
        // Runs even when the lookup throws, so the label then shows the previous versionName,
        // which is null on first failure.
        versions_code.setText(versionName);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Must pair with onPageEnd in onPause using the same page name, or Umeng cannot time the
		// page.
		MobclickAgent.onPageStart("MainScreen");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}
