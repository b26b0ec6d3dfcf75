/*
 * Shows one promotion chosen by the id passed in the intent. There is no per-id query, so load
 * fetches the activity list ten at a time and scans each page for that id. If the id is absent and
 * the page is not marked last, load increments page and calls itself again. show fills the views
 * once the item is found.
 */
package com.quatetro.vehicleclient.component.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.model.database.ActiveFavourableInfo;
import com.quatetro.vehicleclient.model.database.Page;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.ApiResult;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.litesuits.http.data.Json;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 优惠活动详情：在活动列表中按id找到该活动并显示
 */
public class FavourableActiveActivity extends BaseActivity {

	private long id;
	/**
	 * Zero-based page to fetch next; it persists across the recursive load calls and only grows.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourable_active);
		// Defaults to 0 when the extra is absent.
		id = getIntent().getLongExtra("favourable", 0);
		load();
	}

	private void load() {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", PreferenceUtils.getString("phone", "")));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("limit", "10"));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		HttpSender.me().httpGet(HttpSender.getTargetV1URL("queryActivity"), params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				try {
					ApiResult result = Json.get().toObject(IoUtils.readInputStream(response.getEntity().getContent()),
							ApiResult.class);
					// Any non-zero result ends the search silently, with no message.
					if (result.result != 0) {
						return;
					}
					Page p = result.getActivities(Page.class);
					for (final ActiveFavourableInfo info : p.getContent(ActiveFavourableInfo.class)) {
						// The null check comes first because comparing info.id with the long id
						// unboxes it.
						if (info.id != null && info.id == id) {
							// View updates are posted to the main thread, whatever thread delivers
							// the response.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									show(info);
								}
							});
							return;
						}
					}
					// Example: if the id sits at item 15, page 0 misses, page becomes 1, and the
					// second request finds it.
					if (p.last) {
						ToastUtil.showMessage(FavourableActiveActivity.this, "未找到该活动");
					} else {
						page++;
						load();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showMessage(FavourableActiveActivity.this, "获取活动失败");
				}
			}

			@Override
			public void onExcepiont(Exception ex) {
				ToastUtil.showMessage(FavourableActiveActivity.this, "网络异常");
			}
		});
	}

	private void show(ActiveFavourableInfo info) {
		((TextView) findViewById(R.id.tv_favourable_title)).setText(info.title);
		((TextView) findViewById(R.id.tv_favourable_time)).setText("活动时间：" + info.start + "~" + info.end);
		((TextView) findViewById(R.id.tv_favourable_content)).setText(info.content);
		// The image view is filled only when a picture URL is present; otherwise it keeps its
		// layout default.
		if (StringUtils.isNotBlank(info.picture)) {
			ImageView imageView = (ImageView) findViewById(R.id.img_favourable);
			new BitmapUtils(this).display(imageView, info.picture);
		}
	}

	public void backAction(View view) {
		finish();
	}
}
