/*
 * Backs a list of shopping-cart rows, each showing a plan's picture, title, description, cash
 * price and count, with buttons to lower or raise the count and a menu button to delete the entry.
 * The count buttons change the row text and the entry's count right away, post the change to the
 * server, and report a signed count change with the unit price through onPayMoneyTogetherListener.
 * A failed count request comes back through mHandler, which corrects the count and reports the
 * opposite change. Deleting asks for confirmation, and only a server result of "0" removes the
 * entry and reports minus the whole count at that price.
 */
package com.quatetro.vehicleclient.market.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.app.Constants;
import com.quatetro.vehicleclient.model.bean.response.RetailPlan;
import com.quatetro.vehicleclient.model.bean.response.RetailPlanCar;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.SwipeItemLayout;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept, not copied, so entries removed in clearCar also disappear from
	 * the list the caller passed in.
	 */
	private List<RetailPlanCar> shop_List;// 数据源
	private double Pay_Sum = 0;
	private int Pay_Num = 0;
	private Context context;
	private onPayMoneyTogetherListener listener;
	/**
	 * Message codes for mHandler: Num_Fa carries the plan id in obj and the count correction in
	 * arg1, and Num_Delete_Sc carries "count,price" text in obj.
	 */
	private final int Num_Up_SC = 1000;
	private final int Num_Down_SC = 1001;
	private final int Num_Fa = 1002;
	private final int Num_Delete_Sc = 1003;

	/**
	 * clearCar builds an AlertDialog from this context, so it must be able to show windows, such
	 * as an Activity.
	 */
	public ShopCarAdapter(List<RetailPlanCar> retailPlanCars, Context con) {
		shop_List = retailPlanCars;
		context = con;
	}

	@Override
	public int getCount() {
		return shop_List.size();
	}

	@Override
	public Object getItem(int position) {
		return shop_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when clearCar removes an entry.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View contentView;
		View menuView;
		final RetailPlanCar retailPlanCar = (RetailPlanCar) getItem(position);
		final RetailPlan retailPlan = retailPlanCar.getRetailPlan();
		final ViewHolder holder;
		// 判断hodle是否为空，如果为空，获取页面container
		if (convertView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(R.layout.shop_car_info, null);
			menuView = LayoutInflater.from(context).inflate(R.layout.shop_car_info_delete, null);
			holder.ShopName = (TextView) contentView.findViewById(R.id.shop_name);
			holder.NumText = (TextView) contentView.findViewById(R.id.num1);
			holder.ShopPic = (ImageView) contentView.findViewById(R.id.shop_pic);
			holder.money_Now = (TextView) contentView.findViewById(R.id.shop_money_now);
			holder.Text_Dis = (TextView) contentView.findViewById(R.id.shop_info);
			holder.NumDowm = (Button) contentView.findViewById(R.id.numdown);
			holder.NumUp = (Button) contentView.findViewById(R.id.numup);
			holder.DeleteCar = (Button) menuView.findViewById(R.id.delete_car);
			convertView = new SwipeItemLayout(contentView, menuView, null, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null path shows the bundled shop1 picture; otherwise BitmapUtils loads COMMON_IMG_URL
		// plus the path, scaled to at most 85 by 105, and shows shop1 if loading fails.
		if (retailPlan.getImgPath() == null) {
			holder.ShopPic.setImageResource(R.drawable.shop1);
		} else {
			Drawable Failed = context.getResources().getDrawable(R.drawable.shop1);
			BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
			displayConfig.setBitmapMaxSize(new BitmapSize(85, 105));
			displayConfig.setLoadFailedDrawable(Failed);
			BitmapUtils bu = new BitmapUtils(context);
			bu.display(holder.ShopPic, Constants.Url.COMMON_IMG_URL + retailPlan.getImgPath(), displayConfig);
		}
		// The click handlers parse count and price back out of these texts, so they must stay
		// plain numbers or Integer.parseInt and Double.valueOf throw NumberFormatException.
		holder.NumText.setText(retailPlanCar.getCount() + "");
		holder.money_Now.setText(retailPlan.getCashPrice().toString());
		holder.Text_Dis.setText(retailPlan.getDescription());
		holder.ShopName.setText(retailPlan.getTitle());
		final ViewHolder mHolder = holder;
		// Listeners are set on every bind, not only on inflation, because a recycled row must act
		// on the entry now at this position; each one captures this call's retailPlanCar and
		// retailPlan.
		holder.NumDowm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double price = Double.valueOf(mHolder.money_Now.getText().toString());// 获取单价
				int num = Integer.parseInt(mHolder.NumText.getText().toString());// 记录当前数量
				// At zero nothing changes and no request is sent. Example: count 2 at price 9.5
				// becomes 1, the server is asked to subtract one, and the listener gets (-1, 9.5).
				if (num <= 0) {
					mHolder.NumText.setText("" + num);// 数量为零则为零
				} else {
					mHolder.NumText.setText("" + (num - 1));
					retailPlanCar.setCount(num - 1);
					marketCarNumDown(retailPlan.getId());// 减1
					if (listener != null) {
						listener.payMoneySum(-1, price);
					}
				}
			}
		});
		holder.NumUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double price = Double.valueOf(mHolder.money_Now.getText().toString());// 获取单价
				int num = Integer.parseInt(mHolder.NumText.getText().toString());// 记录当前数量
				// The request goes out before the row shows num + 1, and the count has no upper
				// bound; if the request fails, Num_Fa with arg1 -1 brings the count back down.
				marketCarNumUp(retailPlan.getId());// 加1
				mHolder.NumText.setText("" + (num + 1));// 数量加1
				retailPlanCar.setCount(num + 1);
				if (listener != null) {
					listener.payMoneySum(1, price);
				}
			}
		});
		holder.DeleteCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double price = Double.valueOf(mHolder.money_Now.getText().toString());// 获取单价
				int num2 = Integer.parseInt(mHolder.NumText.getText().toString());// 记录当前数量
				// The displayed count and price are passed so the total can drop by count times
				// price once the server confirms the delete.
				clearCar(retailPlanCar, num2, price);
			}
		});
		// 给条目前的文字加个图片
		setPic(holder.ShopName);
		return convertView;
	}

	/**
	 * Appends three spaces and a "1", then covers that last character with an ImageSpan of
	 * main_jifen at half its intrinsic size; a 40 by 32 drawable shows as 20 by 16. It reads the
	 * current text, so it must run after the title is set, as getView does on every bind, which
	 * also keeps the icon from being added twice.
	 */
	private void setPic(TextView text) {
		SpannableString msp = new SpannableString(text.getText() + "   1");
		Drawable drawble = context.getResources().getDrawable(R.drawable.main_jifen);
		drawble.setBounds(0, 0, drawble.getIntrinsicWidth() / 2, drawble.getIntrinsicHeight() / 2);
		ImageSpan span = new ImageSpan(drawble);
		msp.setSpan(span, msp.length() - 1, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(msp);
	}

	/**
	 * DeleteCar is found in the menu view; every other field is found in the content view.
	 */
	class ViewHolder {
		TextView ShopName;
		TextView NumText;
		ImageView ShopPic;
		TextView money_Now;
		TextView Text_Dis;
		Button NumDowm;
		Button NumUp;
		Button DeleteCar;
	}

	/**
	 * 接口回调，传递加减的金额
	 * 
	 */
	public interface onPayMoneyTogetherListener {
		/**
		 * Calls pass a signed count change with a unit price: +1 or -1 from the count buttons and
		 * failure corrections, and minus the whole count on delete.
		 */
		void payMoneySum(int number, double money);
	}

	public void setonPayMoneyTogetherListener(onPayMoneyTogetherListener listener) {
		this.listener = listener;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Success needs no work, because the row and the reported total were already changed
			// when the button was pressed.
			case Num_Up_SC:// 数量加1

				break;
			case Num_Down_SC:

				break;
			// arg1 is +1 after a failed decrease and -1 after a failed increase. Each entry whose
			// plan id matches msg.obj gets its count corrected, the listener gets the same signed
			// amount with the plan's cash price, and the list redraws from the corrected counts.
			case Num_Fa:// 加减失败，恢复数量和总额
				for (RetailPlanCar rpc : shop_List) {
					if (rpc.getRetailPlan().getId() == (Long) msg.obj) {
						rpc.setCount(rpc.getCount() + msg.arg1);
						if (listener != null) {
							listener.payMoneySum(msg.arg1, rpc.getRetailPlan().getCashPrice());
						}
					}
				}
				notifyDataSetChanged();
				break;
			case Num_Delete_Sc: {
				// 清除购物车影响总金额
				String[] data = msg.obj.toString().split(",");

				int num = Integer.valueOf(data[0]);
				double price = Double.valueOf(data[1]);

				if (listener != null) {
					listener.payMoneySum(-num, price);
				}

				break;
			}
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Posts the phone number from preferences (empty if unset) and the plan id to the decrease
	 * URL. A transport failure sends Num_Fa with +1 to restore the count, and a result of "0"
	 * sends Num_Down_SC. Any other result, or JSON that cannot be parsed and so leaves result
	 * empty, changes nothing.
	 */
	private void marketCarNumDown(long id) {
		String phone = PreferenceUtils.getString("phone", "");
		List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
		mValuePairs.add(new BasicNameValuePair("phone", phone));
		mValuePairs.add(new BasicNameValuePair("retailPlanId", String.valueOf(id)));
		RequestParams params = new RequestParams();
		params.addBodyParameter(mValuePairs);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.Url.URL_GETMarketCar_Down,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("-->", msg);
						// The long id is boxed to Long for obj, which matches the cast in the
						// Num_Fa case.
						mHandler.obtainMessage(Num_Fa, 1, 0, id).sendToTarget();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String reString = response.result;
						String result = "";
						try {
							JSONObject object = new JSONObject(reString);
							result = object.getString("result");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (result.equals("0")) {
							mHandler.obtainMessage(Num_Down_SC).sendToTarget();
						}
						
					}
				});
	}

	/**
	 * Sends the same request as marketCarNumDown to the increase URL. Failure sends Num_Fa with
	 * -1, and result "-4" also shows a server-error toast. It returns before any reply arrives,
	 * and the value is always false.
	 */
	private boolean marketCarNumUp(long id) {
		boolean istrue = false;
		String phone = PreferenceUtils.getString("phone", "");
		List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
		mValuePairs.add(new BasicNameValuePair("phone", phone));
		mValuePairs.add(new BasicNameValuePair("retailPlanId", String.valueOf(id)));
		RequestParams params = new RequestParams();
		params.addBodyParameter(mValuePairs);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.Url.URL_GETMarketCar_Up, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("-->", msg);
						mHandler.obtainMessage(Num_Fa, -1, 0, id).sendToTarget();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String reString = response.result;
						String result = "";
						try {
							JSONObject object = new JSONObject(reString);
							result = object.getString("result");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (result.equals("0")) {
							mHandler.obtainMessage(Num_Up_SC).sendToTarget();
						}
						if (result.equals("-4")) {
							ToastUtil.showMessage(context, "内部服务器错误");
						}
					}
				});
		return istrue;
	}

	/**
	 * Cancel only closes the dialog. Confirm posts the phone number and plan id to the clear URL.
	 * Result "0" removes rpc, redraws the list and sends Num_Delete_Sc, and "-4" shows a toast. A
	 * transport failure is only logged, so the entry stays.
	 */
	public void clearCar(final RetailPlanCar rpc, final int num2, final double price) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("确认");
		builder.setMessage("你确认要删除吗?");
		builder.setNeutralButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String phone = PreferenceUtils.getString("phone", "");
				List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
				mValuePairs.add(new BasicNameValuePair("phone", phone));
				mValuePairs.add(new BasicNameValuePair("retailPlanId", String.valueOf(rpc
						.getRetailPlan().getId())));
				RequestParams params = new RequestParams();
				params.addBodyParameter(mValuePairs);
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, Constants.Url.URL_GETMarketCar_Clear,
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								Log.e("-->", msg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								String reString = response.result;
								String result = "";
								try {
									JSONObject object = new JSONObject(reString);
									result = object.getString("result");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (result.equals("0")) {
									// The entry is removed and the list redrawn before
									// Num_Delete_Sc is handled, so the row is gone before the
									// total is adjusted.
									shop_List.remove(rpc);
									notifyDataSetChanged();
									mHandler.obtainMessage(Num_Delete_Sc,
											num2 + "," + price).sendToTarget();
								}
								if (result.equals("-4")) {
									ToastUtil.showMessage(context, "内部服务器错误");
								}
							}
						});
			}
		});
		builder.show();
	}
}
