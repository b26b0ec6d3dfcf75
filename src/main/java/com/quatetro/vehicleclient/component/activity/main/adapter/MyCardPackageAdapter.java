/*
 * Shows each gift card from the inherited data list as a list row with its number, secret and
 * title, and lets the user bind cards that are not yet used. Tapping an unused row (status 0)
 * opens a confirm dialog, and its positive button calls bindCoupon. bindCoupon posts the card's
 * code and key, with the stored phone number, to the cardBind endpoint. A 200 reply with result 0
 * shows a success toast and calls the registered BindSuccessListener; any other result shows the
 * server's message. The progress dialog is closed in both the response callback and the failure
 * callback.
 */
package com.quatetro.vehicleclient.component.activity.main.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.model.database.MyCardPackage;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyCardPackageAdapter extends MyBaseAdapter<MyCardPackage> {
	/**
	 * Kept for building dialogs, progress dialogs and toasts outside getView.
	 */
	private Context context;
	/**
	 * Optional; while null, a successful bind only shows the toast.
	 */
	private BindSuccessListener listener;

	public MyCardPackageAdapter(Context context) {
		super(context);
		this.context = context;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and view lookup happen only for a new row; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_cards_package, null);
			ViewHolder holder = new ViewHolder();
			holder.tvCode = (TextView) convertView.findViewById(R.id.tv_item_cards_code);
			holder.tvKey = (TextView) convertView.findViewById(R.id.tv_item_cards_key);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_cards_title);
			holder.ivIsUsed = (ImageView) convertView.findViewById(R.id.img_cards_isused);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// data comes from MyBaseAdapter; when it is null the row is returned without its content
		// filled in.
		if (data != null) {
			final MyCardPackage card = data.get(position);

			holder.tvCode.setText("礼品卡号:"+card.code);
			holder.tvKey.setText("密码:"+card.codeKey+"(密码不要告诉其他人)");
			// Appending "" means a null title is shown as the text "null".
			holder.tvTitle.setText(card.title+"");
			// Only status 0 gets a click handler.
			if (card.status==0) {
				holder.ivIsUsed.setImageResource(R.drawable.img_card_unused);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						dialog.setMessage("礼品卡未绑定,现在绑定?");
						dialog.setTitle("提示");
						dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// card is the final local captured when getView ran, so the dialog
								// binds the card this row showed at that time.
								bindCoupon(card.code,card.codeKey);
							}
						});
						dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				});
			} else {
				// Both the icon and the listener are cleared because rows are recycled; otherwise
				// a view that last showed an unused card would keep that card's icon and click
				// handler.
				holder.ivIsUsed.setImageDrawable(null);
				convertView.setOnClickListener(null);
			}
			
		}
		return convertView;
	}
	
	private void bindCoupon(String couponAccount,String couponPassword){
		
		// Indeterminate and not cancelable, so it stays until one of the HTTP callbacks dismisses
		// it.
		final ProgressDialog progressDialog = ProgressDialog.show(context, "提示", "正在绑定", true, false);
		String phoneNumber = PreferenceUtils.getString("phone",	"");
		String url = HttpSender.getTargetV1URL("cardBind");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone",phoneNumber));
		params.add(new BasicNameValuePair("code",couponAccount));
		params.add(new BasicNameValuePair("codeKey",couponPassword));
		params.add(new BasicNameValuePair("appKey","YOUR_APP_KEY"));
		HttpSender.me().httpPost(url, params,
				new HttpSender.HttpCallback(){
			@Override
			public void onResponse(HttpResponse response) {
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// A non-200 reply only closes the dialog and shows no message.
				if (response.getStatusLine().getStatusCode() == 200) {
					try {
						String content = IoUtils.readInputStream(response
								.getEntity().getContent());
						JSONObject jo = new JSONObject(content);
						// optInt yields 0 when "result" is absent or not numeric, and the check
						// below treats 0 as success.
						int result = jo.optInt("result");
						if (result == 0) {
							Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
							if(listener!=null){
								listener.bindCallBack();
							}
						}else{
							Toast.makeText(context, jo.optString("message"), Toast.LENGTH_SHORT)
							.show();
						}
					} catch (Exception e) {
						// Read or parse failures are only logged, so the user sees no toast.
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onExcepiont(Exception ex) {
				Toast.makeText(context, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
				});
	}
	
	public void setBindSuccessListener(BindSuccessListener listener){
		this.listener = listener;
	}

	class ViewHolder {
		TextView tvCode;
		TextView tvKey;
		TextView tvTitle;
		ImageView ivIsUsed;
	}
	
	public interface BindSuccessListener{
		public void bindCallBack();
	}
}
