/*
 * Collects a passenger's star rating and comment for the driver of an order and posts them to the
 * server. onCreate binds the views, reads the Order passed as the intent extra "order", and
 * showInfo fills in the driver's name, service count, years driving, photo and average-star icons.
 * The rating bar keeps starLevel current, while the six preset rows and the editable seventh field
 * set content, with evaType recording whether the typed text is the one to send. The submit button
 * calls evaDriver, which checks its input, shows a progress dialog and posts the fields through
 * HttpSender; the Handler then dismisses the dialog and, on success, finishes the screen.
 */
package com.quatetro.vehicleclient.component.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.model.database.Order;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;
import org.json.JSONObject;

public class EvaluationDriverActivity extends BaseActivity implements View.OnFocusChangeListener,
		View.OnClickListener {
	private Button evaButton;
	private TextView eva_driver_name;
	private TextView eva_driver_message;
	private ImageView eva_driver_photo;
	private RatingBar evaluation_bar;
	private ImageFetcher imageFetcher;
	private ImageView eva_star_01;
	private ImageView eva_star_02;
	private ImageView eva_star_03;
	private ImageView eva_star_04;
	private ImageView eva_star_05;
	/**
	 * Rating the user picks on the rating bar, sent as the "star" parameter; it is a float, so a
	 * rating of 4 goes out as "4.0".
	 */
	private float starLevel;
	/**
	 * Comment text to submit; it starts as a default praise sentence, so submitting without
	 * touching any option still sends a non-blank comment.
	 */
	private String content = "这个师傅服务真不错，赞一个.";
	private Order order;
	private ProgressDialog progressDialog;
	private Button evaDriverButton01;
	private Button evaDriverButton02;
	private Button evaDriverButton03;
	private Button evaDriverButton04;
	private Button evaDriverButton05;
	private Button evaDriverButton06;
	private Button evaDriverButton07;

	private TextView evaDriverText01;
	private TextView evaDriverText02;
	private TextView evaDriverText03;
	private TextView evaDriverText04;
	private TextView evaDriverText05;
	private TextView evaDriverText06;

	private EditText evaDriverText07;

	private LinearLayout evaLinearLayout01;
	private LinearLayout evaLinearLayout02;
	private LinearLayout evaLinearLayout03;
	private LinearLayout evaLinearLayout04;
	private LinearLayout evaLinearLayout05;
	private LinearLayout evaLinearLayout06;
	private LinearLayout evaLinearLayout07;

	/**
	 * 0 while a preset row is the chosen comment, 1 once the free-text field has gained focus;
	 * only the submit branch of onClick reads it.
	 */
	private int evaType = 0;

	/**
	 * Every view field must be bound here before showInfo runs, because showInfo and the click and
	 * focus handlers use them without null checks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_driver);
		AppManager.getAppManager().addActivity(this);

		eva_driver_photo = (ImageView) findViewById(R.id.eva_driver_photo_detail);
		eva_star_01 = (ImageView) findViewById(R.id.eva_star_01);
		eva_star_02 = (ImageView) findViewById(R.id.eva_star_02);
		eva_star_03 = (ImageView) findViewById(R.id.eva_star_03);
		eva_star_04 = (ImageView) findViewById(R.id.eva_star_04);
		eva_star_05 = (ImageView) findViewById(R.id.eva_star_05);

		evaDriverButton01 = (Button) findViewById(R.id.eva_btn_01);
		evaDriverButton02 = (Button) findViewById(R.id.eva_btn_02);
		evaDriverButton03 = (Button) findViewById(R.id.eva_btn_03);
		evaDriverButton04 = (Button) findViewById(R.id.eva_btn_04);
		evaDriverButton05 = (Button) findViewById(R.id.eva_btn_05);
		evaDriverButton06 = (Button) findViewById(R.id.eva_btn_06);
		evaDriverButton07 = (Button) findViewById(R.id.eva_btn_07);

		evaLinearLayout01 = (LinearLayout) findViewById(R.id.eva_linearlayout_01);
		evaLinearLayout01.setOnClickListener(this);
		evaLinearLayout02 = (LinearLayout) findViewById(R.id.eva_linearlayout_02);
		evaLinearLayout02.setOnClickListener(this);
		evaLinearLayout03 = (LinearLayout) findViewById(R.id.eva_linearlayout_03);
		evaLinearLayout03.setOnClickListener(this);
		evaLinearLayout04 = (LinearLayout) findViewById(R.id.eva_linearlayout_04);
		evaLinearLayout04.setOnClickListener(this);
		evaLinearLayout05 = (LinearLayout) findViewById(R.id.eva_linearlayout_05);
		evaLinearLayout05.setOnClickListener(this);
		evaLinearLayout06 = (LinearLayout) findViewById(R.id.eva_linearlayout_06);
		evaLinearLayout06.setOnClickListener(this);
		evaLinearLayout07 = (LinearLayout) findViewById(R.id.eva_linearlayout_07);
		evaLinearLayout07.setOnClickListener(this);

		evaDriverText01 = (TextView) findViewById(R.id.eva_driver_text_01);
		evaDriverText02 = (TextView) findViewById(R.id.eva_driver_text_02);
		evaDriverText03 = (TextView) findViewById(R.id.eva_driver_text_03);
		evaDriverText04 = (TextView) findViewById(R.id.eva_driver_text_04);
		evaDriverText05 = (TextView) findViewById(R.id.eva_driver_text_05);
		evaDriverText06 = (TextView) findViewById(R.id.eva_driver_text_06);

		evaDriverText07 = (EditText) findViewById(R.id.eva_driver_text_07);
		evaDriverText07.setOnFocusChangeListener(this);

		imageFetcher = new ImageFetcher(this);

		evaButton = (Button) findViewById(R.id.eva_driver_btn);
		evaButton.setOnClickListener(this);

		eva_driver_name = (TextView) findViewById(R.id.eva_driver_name);
		eva_driver_message = (TextView) findViewById(R.id.eva_driver_message);

		evaluation_bar = (RatingBar) findViewById(R.id.eva_driver_bar);
		// The bar starts at five stars, so an untouched bar submits a full rating.
		evaluation_bar.setRating((float) 5);
		evaluation_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				starLevel = rating;
			}
		});
		// the listener was attached after the initial rating, so take it over here
		starLevel = evaluation_bar.getRating();

		// May be null if the caller passed no order; showInfo checks for this, but evaDriver reads
		// order.id directly.
		order = (Order) this.getIntent().getSerializableExtra("order");

		showInfo();
	}

	public void backAction(View view) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Fills the header from the order; with a null order every view keeps its layout default.
	 */
	private void showInfo() {
		// 显示信息

		if (order != null) {
			eva_driver_name.setText(order.driverName);
			eva_driver_message.setText("服务 ：" + order.driverTimes + "次" + "     驾龄：" + order.driverYears
					+ "年");

			// With no head URL the photo view keeps its layout image.
			if (order.driverHead != null) {

				imageFetcher.attachImage(order.driverHead, eva_driver_photo, null, 0,
						new ImageFetchListener() {

							@Override
							public void onFetchAdded(ImageView view, String imgUrl) {
							}

							@Override
							public void onFetchProgressChanged(ImageView view, String imgUrl,
									int kBTotal, int kBReceived) {
							}

							@Override
							public void onFetchFailed(ImageView view, String imgUrl, Exception e) {
							}

							@Override
							public void onFetchCompleted(ImageView view, String imgUrl, Bitmap bm) {

								// The fetched bitmap is replaced by a rounded crop before display;
								// the empty callbacks ignore progress and failures.
								view.setImageBitmap(Utils.getCroppedRoundBitmap(bm, 60));
							}
						});
			}

			// Star icons in display order, so index j is the (j+1)th star.
			ImageView[] starts = new ImageView[] { eva_star_01, eva_star_02, eva_star_03,
					eva_star_04, eva_star_05 };
			// This local shadows the starLevel field; it holds the driver's average from the
			// order, not the user's new rating.
			double starLevel = 0;
			if (order.driverStar != null) {
				starLevel = order.driverStar;
			}

			// No stored average, or an average of exactly 0, lights all five stars.
			if (starLevel == 0) {
				eva_star_01.setImageResource(R.drawable.map_info_bright_star);
				eva_star_02.setImageResource(R.drawable.map_info_bright_star);
				eva_star_03.setImageResource(R.drawable.map_info_bright_star);
				eva_star_04.setImageResource(R.drawable.map_info_bright_star);
				eva_star_05.setImageResource(R.drawable.map_info_bright_star);
			}
			// Truncation gives the whole stars: for driverStar 3.5, star is 3, so icons 0, 1 and 2
			// get the bright star; the 0.5 remainder then makes icon 3 a half star, and icon 4
			// keeps its layout image.
			int star = (int) starLevel;
			for (int j = 0; j < star; j++) {
				ImageView imageView = starts[j];
				imageView.setImageResource(R.drawable.map_info_bright_star);
			}
			if ((starLevel - star) >= 0.5) {
				starts[star].setImageResource(R.drawable.map_info_ban_star);
			}

		}
	}

	/**
	 * Main-thread callback: message 1 only dismisses the progress dialog, message 2 dismisses it,
	 * shows a success toast and closes the screen.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 2:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(EvaluationDriverActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}

			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// extra for a plain Handler.
			return false;
		}
	});

	/**
	 * 评价司机
	 */
	private void evaDriver() {
		// Only reachable when a preset row's text or the typed text is blank, since content starts
		// with a default sentence.
		if (StringUtils.isBlank(content)) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请输评论内容")
					.setPositiveButton("确定", null).show();
			return;
		}
		// The submitting user's phone comes from preferences; an empty string is sent if none was
		// saved.
		String phone = PreferenceUtils.getString("phone", "");

		Long orderI = (long) 0;
		Long dID = (long) 0;
		Long orderID = order.id;
		Long driverId = order.driverId;
		// Both ids are required for the request; if either is null a toast is shown and nothing is
		// sent.
		if (orderID != null && driverId != null) {

		} else {
			Toast.makeText(EvaluationDriverActivity.this, "获取司机信息失败", Toast.LENGTH_SHORT).show();
			return;
		}

		// Indeterminate and not cancelable, so the user waits until one of the dismiss paths runs.
		progressDialog = ProgressDialog.show(this, "提示", "提交评论", true, false);
		// Sends message 1 after two seconds, so the dialog is dismissed after about two seconds
		// unless a response path closes it first.
		new Thread() {
			public void run() {
				try {
					sleep(2000);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
				}
			}
		}.start();

		String url = HttpSender.getTargetV1URL("submitRate");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("orderId", String.valueOf(orderID)));
		// Sends the rating bar's value held in the field, not the driver's average shown by
		// showInfo.
		params.add(new BasicNameValuePair("star", String.valueOf(starLevel)));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("staffId", String.valueOf(driverId)));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));

		// The callback only reports outcomes; closing the screen is left to the Handler's message
		// 2.
		HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {

			@Override
			public void onResponse(HttpResponse response) {
				// A non-200 status does nothing here, leaving the two-second thread to dismiss the
				// dialog.
				if (response.getStatusLine().getStatusCode() == 200) {
					try {
						String content = IoUtils.readInputStream(response.getEntity().getContent());
						JSONObject jo = new JSONObject(content);
						// A result of 0 means success; a missing "result" also reads as 0 through
						// optInt.
						int result = jo.optInt("result");
						if (result == 0) {

							handler.sendEmptyMessage(2);

						} else {
							// Failure path: the dialog is closed at once and the server's message,
							// if not blank, is shown as a toast.
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// getString throws if "message" is absent, which drops into the catch
							// below without a toast.
							String msg = jo.getString("message");
							if (StringUtils.isNotBlank(msg)) {
								Toast.makeText(EvaluationDriverActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						// Parse or read errors are only logged; the dialog is still closed by the
						// two-second thread.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onExcepiont(Exception ex) {
				// Network failure sends message 1, so the dialog closes without any toast and the
				// screen stays open.
				handler.sendEmptyMessage(1);
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Row 7 has no branch here, so tapping it changes nothing; the seventh option is chosen by
		// focusing the text field instead.
		if (v == evaLinearLayout01) {
			resetPayBtns();
			evaDriverText07.clearFocus();
			evaDriverText07.setText("");
			evaType = 0;
			evaDriverButton01.setBackgroundResource(R.drawable.cancle_order_onclick);
			content = evaDriverText01.getText().toString();
		} else if (v == evaLinearLayout02) {
			resetPayBtns();
			evaDriverText07.clearFocus();
			evaDriverText07.setText("");
			evaType = 0;
			evaDriverButton02.setBackgroundResource(R.drawable.cancle_order_onclick);
			content = evaDriverText02.getText().toString();
		} else if (v == evaLinearLayout03) {
			resetPayBtns();
			evaDriverText07.clearFocus();
			evaDriverText07.setText("");
			evaType = 0;
			evaDriverButton03.setBackgroundResource(R.drawable.cancle_order_onclick);
			content = evaDriverText03.getText().toString();
		} else if (v == evaLinearLayout04) {
			resetPayBtns();
			evaDriverText07.clearFocus();
			evaDriverText07.setText("");
			evaType = 0;
			evaDriverButton04.setBackgroundResource(R.drawable.cancle_order_onclick);
			content = evaDriverText04.getText().toString();
		} else if (v == evaLinearLayout05) {
			resetPayBtns();
			evaDriverText07.clearFocus();
			evaDriverText07.setText("");
			evaType = 0;
			evaDriverButton05.setBackgroundResource(R.drawable.cancle_order_onclick);
			content = evaDriverText05.getText().toString();
		} else if (v == evaLinearLayout06) {
			resetPayBtns();
			evaDriverText07.clearFocus();
			evaDriverText07.setText("");
			evaType = 0;
			evaDriverButton06.setBackgroundResource(R.drawable.cancle_order_onclick);
			content = evaDriverText06.getText().toString();
		}

		if (v == evaButton) {
			// The typed text is read only at submit time, so edits made after focusing are
			// included.
			if (evaType == 1) {
				content = evaDriverText07.getText().toString();
			}

			evaDriver();
		}
	}

	// 统计分析
	public void onResume() {
		// Analytics page tracking: onPageStart here pairs with onPageEnd in onPause under the same
		// page name.
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	/**
	 * Sets all seven option buttons back to the unselected background before one is highlighted;
	 * posted through runOnUiThread, which runs it at once when the caller is already on the UI
	 * thread.
	 */
	private void resetPayBtns() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				evaDriverButton01.setBackgroundResource(R.drawable.cancle_order_unonclick);
				evaDriverButton02.setBackgroundResource(R.drawable.cancle_order_unonclick);
				evaDriverButton03.setBackgroundResource(R.drawable.cancle_order_unonclick);
				evaDriverButton04.setBackgroundResource(R.drawable.cancle_order_unonclick);
				evaDriverButton05.setBackgroundResource(R.drawable.cancle_order_unonclick);
				evaDriverButton06.setBackgroundResource(R.drawable.cancle_order_unonclick);
				evaDriverButton07.setBackgroundResource(R.drawable.cancle_order_unonclick);
			}
		});
	}

	/**
	 * Focusing the free-text field selects the seventh option: it clears the preset highlights,
	 * marks button 7, and sets evaType to 1 so submit reads the typed text.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == evaDriverText07) {
			// Losing focus leaves evaType at 1; only tapping a preset row sets it back to 0.
			if (hasFocus) {
				resetPayBtns();
				evaDriverButton07.setBackgroundResource(R.drawable.cancle_order_onclick);
				evaType = 1;
			}
		}

	}
}
