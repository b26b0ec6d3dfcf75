/*
 * Fills the advert page with the cached title and up to three images, reading keys advertUrl0 to
 * advertUrl2 in order.
 */
package com.quatetro.vehicleclient.component.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.lidroid.xutils.BitmapUtils;

/**
 * 广告页：显示应用设置中的广告标题和广告图片
 */
public class AdvertActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advert);
		((TextView) findViewById(R.id.tv_advert_title)).setText(PreferenceUtils.getString("advertTitle", ""));
		int[] ids = { R.id.img_advert0, R.id.img_advert1, R.id.img_advert2 };
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		// Index i ties key "advertUrl"+i to ids[i]; an image whose URL is blank is hidden with
		// GONE so it takes no space.
		for (int i = 0; i < ids.length; i++) {
			String url = PreferenceUtils.getString("advertUrl" + i, "");
			ImageView imageView = (ImageView) findViewById(ids[i]);
			if (StringUtils.isNotBlank(url)) {
				bitmapUtils.display(imageView, url);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	public void backAction(View view) {
		finish();
	}
}
