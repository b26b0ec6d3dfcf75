/*
 * Shows the signed-in member's profile screen and lets the member edit it. Each time the screen
 * resumes, onLoadMemberInfo fetches the profile with a phone, appKey and token request. It
 * replaces the stored Member rows with the parsed one and posts message 1, and the handler then
 * fills the text views and loads the avatar. Taps either open other editing screens or, for the
 * avatar, lead through processSelectedPhoto to a multipart upload whose success posts message 0 to
 * reload the profile. The residence row opens a location dialog whose save callback posts the
 * choice to the server and reports back through messages 2 or 3. The member, location and vlevel
 * fields are written by network callbacks and read by the handler and click code.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.model.database.Member;
import com.quatetro.vehicleclient.ui.fragment.ActionSheet;
import com.quatetro.vehicleclient.utils.BaseParams;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.RegisterParams;
import com.quatetro.vehicleclient.utils.SecurityUtils;
import com.quatetro.vehicleclient.utils.Utils;
import com.quatetro.vehiclent.dateselector.widget.LocationSelectorDialogBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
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

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;
import org.json.JSONObject;

public class PersonalMsgActivity extends WithActionSheetActivity implements View.OnClickListener, ActionSheet.ActionSheetListener, LocationSelectorDialogBuilder.OnSaveLocationLister {
    @ViewInject(R.id.img_msg_photo)
    private ImageView photo;
    /**
     * Currently displayed cropped avatar; it is also the bitmap encoded into the upload body, and
     * each replacement recycles the previous one.
     */
    private Bitmap head;// 头像Bitmap
    @ViewInject(R.id.tv_msg_name)
    private TextView tvName;
    @ViewInject(R.id.tv_msg_gender)
    private TextView tvGender;
    @ViewInject(R.id.tv_msg_isVip)
    private TextView tvIsVip;
    @ViewInject(R.id.tv_msg_car)
    private TextView tvCar;
    @ViewInject(R.id.tv_msg_phone)
    private TextView tvPhone;
    @ViewInject(R.id.tv_msg_connect)
    private TextView tvConnect;
    @ViewInject(R.id.tv_msg_address)
    private TextView tvAddress;
    @ViewInject(R.id.tv_msg_getaddress)
    private TextView tvGetAdd;

    /**
     * Starts at 2, which matches neither branch of the VIP click, so that row does nothing until a
     * loaded profile copies the member's level here.
     */
    private int vlevel = 2;
    /**
     * Written by the profile response callback and read by the handler's case 1; stays null until
     * a profile has been parsed.
     */
    private Member member;
    private ImageFetcher imageFetcher;
    /**
     * Last residence the server accepted; set by the save callback just before message 2 so the
     * handler can display it.
     */
    private String location;

    /**
     * Created on the first residence tap and reused, so the save listener is registered only once.
     */
    private LocationSelectorDialogBuilder locationBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_center);
        imageFetcher = new ImageFetcher(this);
        // Runs after setContentView so the annotated fields resolve against the inflated layout;
        // the next line already depends on tvPhone.
        ViewUtils.inject(this);
        // The stored phone number, defaulting to empty, is shown immediately and is also the key
        // sent with every request on this screen.
        tvPhone.setText(PreferenceUtils.getString("phone", ""));
        init();
    }

    /**
     * 初始化不变的信息数据
     */
    private void init() {
        /*无需初始,网络请求更改数据*/
    }

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity.
     * Message codes: 0 reloads the profile, 1 renders the member, 2 reports a saved residence, 3
     * reports a failed save.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onLoadMemberInfo();
                    break;
                case 1:
                    Long memberId = PreferenceUtils.getLong("memberID", 0L);
                    DBHelper.getInstance().findFirst(
                            Selector.from(Member.class).where("memberID", "=",
                                    memberId));
                    // When no profile has been parsed, every view keeps its previous text.
                    if (member != null) {
                        // The literal string "null" is treated the same as a missing value here
                        // and in the name, car, emergency and destination checks below.
                        if (member.headImage != null
                                && !"null".equals(member.headImage)) {
                            imageFetcher.attachImage(member.headImage, photo,
                                    null, 0, new ImageFetchListener() {

                                        @Override
                                        public void onFetchAdded(ImageView imageView,
                                                                 String imgUrl) {

                                        }

                                        @Override
                                        public void onFetchProgressChanged(
                                                ImageView imageView, String imgUrl,
                                                int kBTotal, int kBReceived) {

                                        }

                                        @Override
                                        public void onFetchFailed(ImageView imageView,
                                                                  String imgUrl, Exception e) {

                                        }

                                        @Override
                                        public void onFetchCompleted(ImageView imageView,
                                                                     String imgUrl, Bitmap bm) {
                                            // Downloaded avatars get the same round crop as
                                            // locally picked photos, so both look alike.
                                            imageView.setImageBitmap(Utils.getCroppedRoundBitmap(
                                                    bm, 65));
                                        }
                                    });
                        }
                        if (member.name != null && !"null".equals(member.name)) {
                            tvName.setText(member.name);
                        } else {
                            tvName.setText("");
                        }

                        // Gender 0 and 1 map to the two honorifics; any other value leaves the
                        // label unchanged.
                        if (member.gender == 0) {
                            tvGender.setText("先生");
                        } else if (member.gender == 1) {
                            tvGender.setText("女士");
                        }
                        // Copied so that onClick can choose between applying and a toast; only
                        // level 1 changes the label, and other levels leave it as it was.
                        vlevel = member.vlevel;
                        if (vlevel == 1) {
                            vlevel = 1;
                            tvIsVip.setText("VIP用户");
                        }
                        if (member.carNo != null && !"null".equals(member.carNo)) {
                            tvCar.setText(member.carNo);
                        } else {
                            tvCar.setText("");
                        }
                        if (member.emergencyPhone != null
                                && !"null".equals(member.emergencyPhone)) {
                            // For example, emergencyName "Li" and emergencyPhone "123" show as
                            // "(Li)123"; only the phone is checked before building this text.
                            tvConnect.setText("(" + member.emergencyName + ")"
                                    + member.emergencyPhone);
                        } else {
                            tvConnect.setText("");
                        }
                        if (member.usualAbode == null) {
                            tvAddress.setText("");
                        } else {
                            tvAddress.setText(member.usualAbode);
                        }
                        if (member.usualAddress != null
                                && !"null".equals(member.usualAddress)) {
                            tvGetAdd.setText(member.usualAddress);
                        } else {
                            tvGetAdd.setText("");
                        }

                    }
                    break;
                case 2:
                    // Reads the field that the save callback assigned just before sending this
                    // message.
                    tvAddress.setText(location);
                    Toast.makeText(PersonalMsgActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(PersonalMsgActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the message fall through to Handler.handleMessage, which does
            // nothing by default.
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Each case either starts another editing screen or opens a dialog; none of them
            // changes this screen's data directly, because onResume reloads it afterwards.
            case R.id.item_msg_uploadphoto:
                /*上传头像*/
                showDialogToTakeChoosePicture();
                break;
            case R.id.item_msg_updatenickname:
                /*修改名字*/
                Intent phoneEditIntent = new Intent(PersonalMsgActivity.this,
                        YourRespectfulNameActivity.class);
                startActivity(phoneEditIntent);
                break;
            case R.id.item_msg_vipbody:
                /*查看Vip*/
                if (vlevel == 0) {
                    Intent vipIntent = new Intent(
                            PersonalMsgActivity.this,
                            VipApplicationActivity.class);
                    startActivity(vipIntent);
                } else if (vlevel == 1) {
                    Toast.makeText(PersonalMsgActivity.this, "您已经是VIP用户", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.item_msg_getaddress:
                /*修改常用目的地*/
                Intent commonDestinationtIntent = new Intent(
                        PersonalMsgActivity.this,
                        DestinationUploadActivity.class);
                startActivity(commonDestinationtIntent);
                break;
            case R.id.item_msg_liveaddress:
                /*修改常用地址*/
                if (locationBuilder == null) {
                    // The dialog comes from getInstance_2, and this activity receives the chosen
                    // location through onSaveLocation.
                    locationBuilder = LocationSelectorDialogBuilder.getInstance_2(this);
                    locationBuilder.setOnSaveLocationLister(this);
                }
                locationBuilder.show();
                break;
            case R.id.item_msg_mycar:
                /*修改车牌号*/
                Intent plateNumberEditIntent = new Intent(
                        PersonalMsgActivity.this, EditEveryMessageActivity.class);
                startActivity(plateNumberEditIntent);
                break;
            case R.id.item_msg_myconnect:
                /*修改紧急联系人信息*/
                Intent emergencyContactIntent = new Intent(
                        PersonalMsgActivity.this, EmergencyContactActivity.class);
                startActivity(emergencyContactIntent);
                break;
        }
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    protected void processSelectedPhoto(Bitmap bitmap) {
        // The photo is cropped first, then the old head bitmap is recycled, and only then is head
        // reassigned. updatePhoto reads head, so the assignment must come before the upload.
        Bitmap temp = Utils.getCroppedRoundBitmap(bitmap, 65);
        // 回收先前的头像
        if (head != null) {
            head.recycle();
        }
        head = temp;
        photo.setImageBitmap(head);
        updatePhoto();
    }

    /**
     * 上传头像
     */
    private void updatePhoto() {
        String phone = PreferenceUtils.getString("phone", "");
        // RegisterParams derives the appKey and token sent alongside the phone in the multipart
        // form.
        RegisterParams params = new RegisterParams(phone);

        // http body
        MultipartBody body = new MultipartBody();
        body.addPart(new StringPart("phone", params.phone));
        body.addPart(new StringPart("appKey", params.appKey));
        body.addPart(new StringPart("token", params.getToken()));
        // The bitmap currently held in head is streamed as a file part named photo.png with type
        // image/png.
        body.addPart(new InputStreamPart("photo", IoUtils.bitmap2InputStream(head,
                1), "photo.png", "image/png"));

        // 创建http请求
        Request request = new Request(HttpSender.getTargetV1URL("uploadHead"));
        request.setMethod(HttpMethod.Post);
        request.setHttpBody(body);

        // A new client and executor are built for every upload.
        LiteHttpClient client = LiteHttpClient.newApacheHttpClient(this);
        HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(client);
        asyncExcutor.execute(request, new HttpModelHandler<BaseParams.ApiResult>() {
            @Override
            protected void onSuccess(BaseParams.ApiResult data, Response res) {
                // Only code 0 counts as success; any other code produces no message or toast.
                if (data.code == 0) {
                    //异步对象使用Handler 来处理
                    Message msg = handler.obtainMessage();
                    // Message 0 makes the handler reload the profile, so the avatar URL stored on
                    // the server is fetched again.
                    msg.what = 0;
                    msg.obj = head;
                    msg.sendToTarget();
                    Toast.makeText(PersonalMsgActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                // Sorts the failure into server, network or client categories and shows a matching
                // toast for each.
                new HttpExceptionHandler() {

                    @Override
                    protected void onServerException(HttpServerException httpServerException,
                                                     HttpServerException.ServerException serverException, HttpStatus httpStatus) {
                        Toast.makeText(PersonalMsgActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onNetException(HttpNetException httpNetException,
                                                  HttpNetException.NetException netException) {

                        Toast.makeText(PersonalMsgActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onClientException(HttpClientException httpClientException,
                                                     HttpClientException.ClientException clientException) {
                        Toast.makeText(PersonalMsgActivity.this, "客户端异常", Toast.LENGTH_SHORT).show();
                    }

                }.handleException(e);
            }

        });

    }

    /**
     * 获取我的信息
     */
    private void onLoadMemberInfo() {
        String phone = PreferenceUtils.getString("phone", "");
        String url = HttpSender.getTargetV1URL("myprofile");
        // The order matters: phone and appKey are added first, the token is computed over those
        // two pairs, and the token itself is appended last.
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("appKey",
                "YOUR_APP_KEY"));
        String token = SecurityUtils.getToken(params);
        params.add(new BasicNameValuePair("token", token));
        HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {

            @Override
            public void onResponse(HttpResponse response) {
                try {
                    String str;
                    str = IoUtils.readInputStream(response.getEntity()
                            .getContent());
                    JSONObject jo = new JSONObject(str);
                    // optInt yields 0 when "result" is absent, so a reply without that key takes
                    // the success path.
                    int result = jo.optInt("result");
                    if (result == 0) {
                        JSONObject data = null;
                        // The old Member rows are deleted before the new one is saved, so this
                        // path leaves at most the freshly parsed member in the table.
                        data = jo.optJSONObject("user");
                        // 在SQLit 中保存用户，但是要先删除原来的用户
                        DBHelper.getInstance().getmDbUtils()
                                .deleteAll(Member.class);
                        member = GsonHelper.jsonToObject(data.toString(),
                                Member.class);

                        if (member != null) {
                            DBHelper.getInstance().getmDbUtils().save(member);
                        }
                        // Sent even when parsing produced no member; the handler then skips all
                        // rendering.
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    // Any read, JSON or database error is printed and dropped, leaving the screen
                    // as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onExcepiont(Exception ex) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first start after onCreate and again on return from each editing screen, so
        // edits made elsewhere appear here.
        onLoadMemberInfo();
    }

    @Override
    public void onSaveLocation(final String location, String provinceId, String cityId) {
        // A null location skips the request entirely, leaving the stored residence and the label
        // unchanged.
        if (location != null) {
            String phone = PreferenceUtils.getString("phone", "");
            String url = HttpSender.getTargetV1URL("modifyUsualAbode");
            List<NameValuePair> params = new LinkedList<>();
            params.add(new BasicNameValuePair("phone", phone));
            params.add(new BasicNameValuePair("appKey",
                    "YOUR_APP_KEY"));
            // As in the profile request, the token covers only phone and appKey; the abode pair is
            // appended after it.
            String token = SecurityUtils.getToken(params);
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("abode", location));
            HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {

                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        String str;
                        str = IoUtils.readInputStream(response.getEntity()
                                .getContent());
                        JSONObject jo = new JSONObject(str);
                        int result = jo.optInt("result");
                        if (result == 0) {
                            // The parameter is final so the callback can capture it; it is copied
                            // to the field before message 2 is sent, so the handler sees the new
                            // value.
                            PersonalMsgActivity.this.location = location;
                            handler.sendEmptyMessage(2);
                        } else {
                            // Any non-zero result reports failure; an exception while reading the
                            // reply reports nothing at all.
                            handler.sendEmptyMessage(3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onExcepiont(Exception ex) {

                }
            });
        }
    }
}
