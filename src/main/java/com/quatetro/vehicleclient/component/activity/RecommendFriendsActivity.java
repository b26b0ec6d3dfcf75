/*
 * Shows the user's invite code and reward and lets them share a promotion link through the Umeng
 * social SDK. onCreate reads the stored share text, image path and title, sets a default share,
 * and loads the stored avatar. Every onResume requests the promotion data by phone number; a
 * successful reply fills rm and posts message 1 to the handler. The handler saves the code, amount
 * and URL to preferences, fills the views, and calls initShare. initShare builds per-platform
 * content from rm.promotionUrl, so it may only run after rm has been filled.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.model.database.RecommendApi;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.SecurityUtils;
import com.quatetro.vehicleclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;
import org.json.JSONObject;

public class RecommendFriendsActivity extends BaseActivity {
	private ImageFetcher imageFetcher;
	private ImageView imgPhoto;
	private TextView tvMoney, tvInviCode;
	private LinearLayout llInvita;
	/**
	 * Null until the first successful getPromotion reply; the handler and every share builder
	 * dereference it.
	 */
	private RecommendApi rm;
	private Button share;
	/**
	 * One shared Umeng service; each setShareMedia call below registers content for one platform
	 * on it.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private String shareContent;
	private String shareImage;
	private String shareTitle;
	/**
	 * Kept so the share-result listener is registered only once, even though initShare runs after
	 * every successful load.
	 */
	private SocializeListeners.SnsPostListener postListener;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; the HTTP callback only sends message 1 here.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				PreferenceUtils.putString("recommCode", rm.inviteCode);
				// Only the first gift is used; with a null or empty list the amount text and
				// background stay as they were. For example, a money of 15 is stored and shown as
				// "15".
				if(rm.gift!= null && !rm.gift.isEmpty()){
					PreferenceUtils.putString("recommMoney", (rm.gift.get(0).money) + "");
					tvMoney.setText(rm.gift.get(0).money+"");
					// The background changes only when the first gift's service tag differs from
					// this fixed label.
					if(!"上门洗车".equals(rm.gift.get(0).servicetag)){
						llInvita.setBackgroundResource(R.drawable.img_bg_youhui);
					}
				}

				PreferenceUtils.putString("recommUrl", rm.promotionUrl);

				tvInviCode.setText(rm.inviteCode);
				// initShare runs here, after rm is set, because every share builder reads
				// rm.promotionUrl.
				initShare();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_friends);
		AppManager.getAppManager().addActivity(this);

		// These are read before the network load, so the default share holds only stored text and
		// the decoded local image; both fall back to an empty string.
		shareContent = PreferenceUtils.getString("shareImage", "");
		shareImage = PreferenceUtils.getString("shareWeb", "");
		shareTitle = PreferenceUtils.getString("shareTel", "");
		
		mController.setShareContent(shareContent);
		mController.setShareMedia(new UMImage(this, BitmapFactory.decodeFile(shareImage)));

		share = (Button) findViewById(R.id.share_friends_towx);
		imgPhoto = (ImageView) findViewById(R.id.img_order_complete);
		tvMoney = (TextView) findViewById(R.id.tv_order_complete_response);
		tvInviCode = (TextView) findViewById(R.id.tv_order_complete_recomm);
		llInvita = (LinearLayout) findViewById(R.id.ll_recomm_inti);

		imageFetcher = new ImageFetcher(this);
		String url = PreferenceUtils.getString("headimgurl","");
		// The avatar is fetched only when a non-empty URL is stored; otherwise the layout's image
		// stays.
		if(url!=null && !"".equals(url))
		{
			imageFetcher.attachImage(url, imgPhoto, null, 0, new ImageFetchListener() {

				@Override
				public void onFetchFailed(ImageView view, String url, Exception e) {
				}

				@Override
				public void onFetchProgressChanged(ImageView view, String url, int totalKB, int receivedKB) {
				}

				@Override
				public void onFetchCompleted(ImageView view, String url, Bitmap bitmap) {
					// The fetched bitmap is replaced by a round crop, passing 65 through to the
					// helper. The other callbacks are empty, so a failed fetch leaves the previous
					// image.
					view.setImageBitmap(Utils.getCroppedRoundBitmap(bitmap, 65));
				}

				@Override
				public void onFetchAdded(ImageView view, String url) {
				}
			});
		}
	}
	/**
	 * Precondition: rm is non-null. Handlers are added to the SDK again and the button listener is
	 * replaced each time this runs.
	 */
	private void initShare(){

		// Sets which platforms the share panel lists and in what order.
		mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
	
		shareQQWeibo();
		addQQQZonePlatform();
		addWXPlatform();
		shareSinaWeibo();
		SMSAndEmail();
		// The share button gets its click listener only here, after the first successful load.
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.openShare(RecommendFriendsActivity.this, false);
			}
		});
		// Registers the listener once and stores it, so repeated loads do not stack duplicate
		// listeners.
		if (postListener == null) mController.registerListener(postListener = new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				// Code 200 is treated as a successful share and is reported to the server; any
				// other code only shows a toast.
				if (eCode == 200) {
					String tel = PreferenceUtils.getString("phone", "");
					String url = HttpSender.getTargetV1URL("shareSuccess");
					List<NameValuePair> params = new LinkedList<NameValuePair>();
					params.add(new BasicNameValuePair("phone", tel));
					// Maps the platform to the server's name; a platform not listed sends no
					// sharePlatform field.
					if(platform == SHARE_MEDIA.SINA){
						params.add(new BasicNameValuePair("sharePlatform", "SinaWeibo"));
					}else if(platform == SHARE_MEDIA.TENCENT){
						params.add(new BasicNameValuePair("sharePlatform", "TencentWeibo"));
					}else if(platform == SHARE_MEDIA.QQ){
						params.add(new BasicNameValuePair("sharePlatform", "QQ"));
					}else if(platform == SHARE_MEDIA.QZONE){
						params.add(new BasicNameValuePair("sharePlatform", "QZone"));
					}else if(platform == SHARE_MEDIA.EMAIL){
						params.add(new BasicNameValuePair("sharePlatform", "Email"));
					}else if(platform == SHARE_MEDIA.SMS){
						params.add(new BasicNameValuePair("sharePlatform", "SMS"));
					}else if(platform == SHARE_MEDIA.WEIXIN){
						params.add(new BasicNameValuePair("sharePlatform", "Wechat"));
					}else if(platform == SHARE_MEDIA.WEIXIN_CIRCLE){
						params.add(new BasicNameValuePair("sharePlatform", "WechatMoments"));
					}
					params.add(new BasicNameValuePair("deviceType","android"));
					params.add(new BasicNameValuePair("appKey","YOUR_APP_KEY"));

					params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
					// The token is computed over the parameters gathered so far and appended
					// afterwards, so it never covers itself; anything added after this line would
					// not be covered.
					String token = SecurityUtils.getToken(params);
					params.add(new BasicNameValuePair("token", token));

					// No callback, so the server's reply and any failure are ignored.
					HttpSender.me().httpPost(url, params, null);
				} else {
					String eMsg = "";
					// Only -101 gets an extra reason; other codes show the bare failure text.
					if (eCode == -101) {
						eMsg = "没有授权";
					}
					Toast.makeText(RecommendFriendsActivity.this, "分享失败 " + eMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO logins return through this activity; the result is passed to the handler registered
		// for that request code, if any.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void shareQQWeibo(){

		TencentWbShareContent qqShareContent = new TencentWbShareContent();
		UMImage urlImage = new UMImage(RecommendFriendsActivity.this,shareImage);
		// Tencent Weibo gets the link appended after a newline because the text itself must carry
		// it.
		qqShareContent.setShareContent(shareContent+"\n"+rm.promotionUrl);
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setShareImage(urlImage);
		qqShareContent.setAppWebSite(rm.promotionUrl);
   	    mController.setShareMedia(qqShareContent);
	}
	
	private void addQQQZonePlatform() {

		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(RecommendFriendsActivity.this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(RecommendFriendsActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		UMImage urlImage = new UMImage(RecommendFriendsActivity.this, shareImage);
		// The image's target URL is its own path. QZone and QQ share this one image object, and
		// both open the promotion URL.
		urlImage.setTargetUrl(shareImage);
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTargetUrl(rm.promotionUrl);
		qzone.setTitle(shareTitle);
		qzone.setShareImage(urlImage);
		mController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setShareImage(urlImage);
		qqShareContent.setTargetUrl(rm.promotionUrl);
		mController.setShareMedia(qqShareContent);
		
	
	}
	private void addWXPlatform() {
		UMWXHandler wxHandler = new UMWXHandler(RecommendFriendsActivity.this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		wxHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(RecommendFriendsActivity.this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		// Same credentials as the chat handler; setToCircle makes this one post to WeChat Moments.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		UMImage urlImage = new UMImage(RecommendFriendsActivity.this, shareImage);
		// The image is shared by chat and Moments content, and both link to the promotion URL.
		urlImage.setTargetUrl(shareImage);
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareContent);
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareImage(urlImage);
		weixinContent.setTargetUrl(rm.promotionUrl);

		mController.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareImage(urlImage);
		circleMedia.setTargetUrl(rm.promotionUrl);
		mController.setShareMedia(circleMedia);
		
	}
	private void shareSinaWeibo(){

		
		SinaShareContent sinaShareContent = new SinaShareContent();
		UMImage urlImage = new UMImage(RecommendFriendsActivity.this, shareImage);
		// Like Tencent Weibo, the text carries the link after a newline.
		sinaShareContent.setShareContent(shareContent+"\n"+rm.promotionUrl);
		sinaShareContent.setTitle(shareTitle);
		sinaShareContent.setShareImage(urlImage);
		sinaShareContent.setAppWebSite(rm.promotionUrl);
		mController.setShareMedia(sinaShareContent);

	}
	private void SMSAndEmail(){
		// Replaces the default text from onCreate with text plus link, which SMS and email use
		// because they get no dedicated content here.
		mController.setShareContent(shareContent+"\n"+rm.promotionUrl);
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();

		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
	}
	
	public void backAction(View v){
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers the visible period.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
		// Reloads on every resume, so a return to this screen refreshes the code and rebuilds the
		// sharing setup.
		loadInvitaCode();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
	protected void loadInvitaCode(){
		String url = HttpSender.getTargetV1URL("getPromotion");
		String phone = PreferenceUtils.getString("phone", "");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {

			@Override
			public void onResponse(HttpResponse res) {
				// Non-200 replies, a result other than 0, and parse errors are all dropped,
				// leaving rm and the views unchanged.
				if (res.getStatusLine().getStatusCode() == 200) {
					try {
						String resStr = IoUtils.readInputStream(res	.getEntity().getContent());
						JSONObject	jo = new JSONObject(resStr);
						if(jo.getInt("result") == 0){
							// rm is assigned before the message is sent, so the handler reads the
							// new data.
							rm = GsonHelper.jsonToObject(resStr,RecommendApi.class);
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
					
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onExcepiont(Exception exception) {
				
			}
		});
	}
}
