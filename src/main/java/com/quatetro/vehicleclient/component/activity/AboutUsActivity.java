/*
 * Shows the about page from values that settings cached in preferences: the image, phone number
 * and website, plus the installed version name. The phone number and website are kept in fields so
 * the click handlers can use them later.
 */
package com.quatetro.vehicleclient.component.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.Utils;
import com.lidroid.xutils.BitmapUtils;

/**
 * 关于我们：图片、版本、客服电话、网址（来自启动时获取的应用设置）
 */
public class AboutUsActivity extends BaseActivity {

	/**
	 * Read once in onCreate; the click handlers rely on these values and never refresh them.
	 */
	private String tel, web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		tel = PreferenceUtils.getString("aboutTel", "");
		web = PreferenceUtils.getString("aboutWeb", "");
		String image = PreferenceUtils.getString("aboutImage", "");
		// The image is loaded only when a non-blank URL was cached; otherwise the layout's default
		// image stays.
		if (StringUtils.isNotBlank(image)) {
			ImageView imageView = (ImageView) findViewById(R.id.img_about);
			new BitmapUtils(this).display(imageView, image);
		}
		String version = "";
		// If the package lookup fails, the version stays "" and the label shows only its prefix.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.tv_about_version)).setText("版本：" + version);
		((TextView) findViewById(R.id.tv_about_tel)).setText("客服电话：" + tel);
		((TextView) findViewById(R.id.tv_about_web)).setText("官方网站：" + web);
	}

	/**
	 * Does nothing when no phone number is cached; otherwise it asks for confirmation before
	 * Utils.call dials.
	 */
	public void callTel(View view) {
		if (StringUtils.isNotBlank(tel)) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("拨打电话" + tel + "?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.call(AboutUsActivity.this, tel);
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	public void openWeb(View view) {
		// The "http" prefix check also admits "https" addresses; any other value, including "",
		// opens nothing.
		if (web.startsWith("http")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
		}
	}

	public void backAction(View view) {
		finish();
	}
}
