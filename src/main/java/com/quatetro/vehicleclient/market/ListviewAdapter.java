/*
 * Binds a list of RetailPlan items to product rows that show the title, description, current
 * price, struck-through original price, sold count and an image. Each row handles three taps. The
 * image opens ShopInfoActivity with the whole plan, and the row opens it with only the id, or
 * opens LoginActivity instead. The buy button posts an add-to-cart request through marketCarNumUp.
 * When that request returns result "0", the adapter calls its DiaListener with onCancel(1) and
 * shows a dialog that offers to open the cart.
 */
package com.quatetro.vehicleclient.market;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.app.Constants;
import com.quatetro.vehicleclient.component.activity.LoginActivity;
import com.quatetro.vehicleclient.market.activity.ShopCarActivity;
import com.quatetro.vehicleclient.market.activity.ShopInfoActivity;
import com.quatetro.vehicleclient.model.bean.response.RetailPlan;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ListviewAdapter extends BaseAdapter {
	 public DiaListener getListener() {
		return listener;
	}



	/**
	 * Optional: when it is left null, a successful add still shows the dialog, but nothing is told
	 * to raise the cart count.
	 */
	public void setListener(DiaListener listener) {
		this.listener = listener;
	}


	private LayoutInflater inflater;
     private Context context;
     private List<RetailPlan> retailPlans;
     private DiaListener listener;
 	/**
 	 * Keeps the caller's list reference, so edits to that list show up after notifyDataSetChanged;
 	 * the same context is used to inflate rows, start activities and build dialogs.
 	 */
 	public ListviewAdapter(List<RetailPlan> list,Context context)
 	{
 		retailPlans=list;
 		this.context=context;
 		inflater=LayoutInflater.from(context);
 	}
 	@Override
 	public int getCount() {
 		return retailPlans.size();
 	}

 	@Override
 	public Object getItem(int position) {
 		return retailPlans.get(position);
 	}

 	@Override
 	public long getItemId(int position) {
 		// Row ids are positions, so an id follows the slot in the list, not the item.
 		return position;
 	}

 	@Override
 	public View getView(int position, View convertView, ViewGroup parent) {
 		
 		final RetailPlan shop=(RetailPlan) getItem(position);
 		final ViewHolde holde;
 		// Child views are looked up only when a new row is inflated; a recycled row reuses the
 		// holder stored as its tag.
 		if(convertView==null)
 		{
 			holde=new ViewHolde();
 			convertView=inflater.inflate(R.layout.item, null);
             holde.layout=(LinearLayout) convertView.findViewById(R.id.shop_item);
 			holde.shop_name=(TextView) convertView.findViewById(R.id.shop_title);
 			holde.shop_info=(TextView) convertView.findViewById(R.id.shop_description);
 			holde.shop_money_now=(TextView) convertView.findViewById(R.id.shop_money_now);
 			holde.shop_money_old=(TextView) convertView.findViewById(R.id.shop_money_old);
 			holde.shop_num=(TextView) convertView.findViewById(R.id.shop_soldCount);
 			holde.shop_pic=(ImageView) convertView.findViewById(R.id.shop_image);
 			holde.shop_buy=(Button) convertView.findViewById(R.id.shop_buy);

 			convertView.setTag(holde);
 		
 		}
 		else
 		{
 			holde=(ViewHolde) convertView.getTag();
 		}
 		
	     holde.shop_name.setText(shop.getTitle());
	     holde.shop_info.setText(shop.getDescription());
	     holde.shop_money_now.setText(shop.getCashPrice().toString());
	     holde.shop_money_old.setText(shop.getOriginalPrice().toString());
	     holde.shop_num.setText(String.valueOf(shop.getSoldCount()));
         // A null path shows the bundled shop1 image directly; otherwise BitmapUtils loads the
         // path into the view, with shop1 as the image shown if loading fails.
         if(shop.getImgPath()==null){
        	 holde.shop_pic.setImageResource(R.drawable.shop1);
         }else {
			Resources resources=context.getResources();
			Drawable failDrawable=resources.getDrawable(R.drawable.shop1);
			BitmapDisplayConfig config=new BitmapDisplayConfig();
			config.setLoadFailedDrawable(failDrawable);
			BitmapUtils utils=new BitmapUtils(context);
			utils.display(holde.shop_pic, shop.getImgPath(), config);
		}
       
      	// Listeners are set again on every bind so that a recycled row acts on the item it now
      	// shows, captured through the final shop variable.
      	holde.shop_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone=PreferenceUtils.getString("phone", "123456");
				if(phone!="123456")
				{
					// Sends the stored phone and this plan's id to the cart endpoint; the else
					// branch sends the user to LoginActivity instead.
					marketCarNumUp(phone,String.valueOf(shop.getId()));
				}
				else
				{
					Intent intent=new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
      	holde.shop_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context,ShopInfoActivity.class);
				Bundle bundle =new Bundle();
				// The image tap passes the serialized plan and its id, while the row tap below
				// passes only the id.
				bundle.putSerializable("RetailPlan", shop);
				bundle.putString("RetailPlanId", String.valueOf(shop.getId()));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
       holde.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			String phone=PreferenceUtils.getString("phone", "123456");
			if(phone!="123456")
			{
				Intent intent =new Intent(context,ShopInfoActivity.class);
				Bundle bundle =new Bundle();
				bundle.putString("RetailPlanId", String.valueOf(shop.getId()));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
			else
			{
				Intent intent=new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
			}
		});
       // Both decorations run after this bind's setText calls, so the appended icon and the strike
       // never build on a previous item's text.
       setSolid(holde.shop_money_old);
       setPic(holde.shop_name);
 		return convertView;
 	}
 	
 	class ViewHolde
 	{
 		TextView shop_name;
 		TextView shop_info;
 		TextView shop_money_now;
 		TextView shop_money_old;
 		TextView shop_num;
 		Button shop_buy;
 		ImageView shop_pic;
 		LinearLayout layout;
 	}
 /**
  * Appends six spaces and a placeholder character to the title, then draws main_jifen over that
  * last character at half its intrinsic size. For the title "Wash", the text becomes "Wash      2"
  * and the span covers index 10 to 11.
  */
 private void setPic(TextView textView) {
		  String str =textView.getText().toString(); 
		  str+="      2";
		  SpannableString mSpannableString = new  SpannableString(str);
		 //保存原始Drawable对象
		  Drawable drawable =context.getResources().getDrawable(R.drawable.main_jifen);
		 //设置Drawable边界，setBounds(int left, int top, int right, int bottom)
		  drawable.setBounds(0,  0, drawable.getIntrinsicWidth()/2, drawable.getIntrinsicHeight()/2);
		  mSpannableString.setSpan(new ImageSpan(drawable), mSpannableString.length() - 1, mSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		  textView.setText(mSpannableString);
	  }
 /**
  * Strikes through the whole current text, which getView has just set to the original price; an
  * empty text gives a zero-length span.
  */
 private void setSolid(TextView textView)
 {
	 String str=textView.getText().toString();
	 SpannableString mSpannableString = new SpannableString(textView.getText());
	 mSpannableString.setSpan(new StrikethroughSpan(), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	 textView.setText(mSpannableString);
 }
	 
 /**
  * POSTs phone and retailPlanId as body parameters. Only the results "0" and "-4" are acted on; a
  * reply that fails to parse leaves result empty, so nothing is shown.
  */
 private void marketCarNumUp(String phone,String id)
 {
	 List<NameValuePair> mValuePairs=new ArrayList<NameValuePair>();
	 mValuePairs.add(new BasicNameValuePair("phone", phone));
	 mValuePairs.add(new BasicNameValuePair("retailPlanId", id));
	 RequestParams params=new RequestParams();
	 params.addBodyParameter(mValuePairs);
     HttpUtils utils=new HttpUtils();
     utils.send(HttpRequest.HttpMethod.POST, Constants.Url.URL_GETMarketCar_Up, params,new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			Log.e("-->", msg);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			String reString=response.result;
			String result="";
			try {
				 result=new JSONObject(reString).getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(result.equals("0"))
			{
				if(listener!=null)
				{
				// Passes 1 so the listener can raise the cart badge by one item.
				listener.onCancel(1);
				}
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				builder.setMessage("\n主人,您的商品加入购物车啦!\n");
				builder.setPositiveButton("查看购物车",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent=new Intent(context, ShopCarActivity.class);
						context.startActivity(intent);
					}
				});
				builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only stores a flag in preferences; this button does not open the cart.
						PreferenceUtils.putBoolean("ShopNumAdd", true);
					}
				});
				builder.show();
			}
			if(result.equals("-4"))
			{
				ToastUtil.showMessage(context, "内部服务器错误");
			}
		}
	});
 }
 /**
  * Callback for cart changes: onCancel carries the number of items to add to the count.
  */
 public interface DiaListener
 {
      public void  onConfirm();
      public void  onCancel(int num);
 }
 }
