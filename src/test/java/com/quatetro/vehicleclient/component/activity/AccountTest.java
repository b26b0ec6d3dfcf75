/*
 * Robolectric tests of the login, settings, feedback and profile screens against the stub server
 * that JobTest provides. Each test types into fields and taps views by id or visible text, then
 * follows any started intent by building the named activity. It waits on the main looper for
 * toasts, dialogs or text that server answers cause. Outcomes are checked both in PreferenceUtils
 * and in the stub server's recorded state, so a test sees what actually reached the server, not
 * only what the screen shows.
 */
package com.quatetro.vehicleclient.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.quatetro.vehicleclient.JobTest;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.model.database.Member;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 11: log in with an SMS code (J2, J29), settings and help (J3), the profile (J28). */
public class AccountTest extends JobTest {

    @Before
    public void located() {
        // Stores the position that LocationClient.getSetLocation reports under the lat and lng
        // keys. JobTest.login only fills these keys while lat is still 0.
        BDLocation at = LocationClient.getSetLocation();
        PreferenceUtils.putFloat("lat", (float) at.getLatitude());
        PreferenceUtils.putFloat("lng", (float) at.getLongitude());
    }

    private static Activity open(Intent intent) throws Exception {
        // Resolves the intent's component class name to an Activity subclass and runs it through
        // setup with that intent. This lets a test follow a screen the app has started.
        return (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static Activity tapOpens(Activity a, String text, Class<?> screen) throws Exception {
        // nextStarted returns null when the tap started nothing, which ends the test with a
        // NullPointerException instead of an assertion message.
        tapText(a, text);
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(next);
    }

    private static String dialogMessage() {
        // Returns the most recent AlertDialog even if it came from an earlier step, so callers
        // read it right after the action that should show it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's handler and anything it posts run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(final String text) throws Exception {
        // Compares only the latest toast for an exact match. If a different toast replaces the
        // expected one first, the wait fails after waitFor's limit.
        waitFor("the toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(lastToast());
            }
        });
    }

    private static void waitForText(final Activity a, final String text) throws Exception {
        waitFor(text + " on " + a.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // Substring match over all visible TextView text under the window, so a label
                // inside a longer line also counts.
                return visibleText(a.getWindow().getDecorView()).contains(text);
            }
        });
    }

    private static String askCode(LoginActivity login, final String phone) throws Exception {
        type(login, R.id.login_phone, phone);
        tap(login, R.id.login_code_time);
        waitForToast("短信发送成功，请注意查看你的短信记录");
        // Reads the code the stub server generated for this phone, after the send-success toast
        // confirms the request.
        return stub("smsCode?phone=" + phone).get("code").getAsString();
    }

    @Test
    public void j2LogInWithTheSmsCodeSavesTheMemberAndBindsTheDevice() throws Exception {
        final String phone = "13911110001";
        // Initialising the push SDK provides the client id that the login must send to the server
        // to bind the device.
        PushManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        LoginActivity login = start(LoginActivity.class);
        assertEquals("请输入手机号码 请输入验证码 红包码（选填） 邀请人编码（选填）", ((TextView) login.findViewById(R.id.login_phone)).getHint() + " "
                + ((TextView) login.findViewById(R.id.login_code)).getHint() + " " + ((TextView) login.findViewById(R.id.et_login_redpackage)).getHint()
                + " " + ((TextView) login.findViewById(R.id.login_introducer)).getHint());
        String code = askCode(login, phone);
        final View again = login.findViewById(R.id.login_code_time);
        waitFor("the countdown", new Callable<Boolean>() {
            public Boolean call() {
                // The code button stops being clickable while its countdown runs.
                return !again.isClickable();
            }
        });
        // About one second of looper time is one countdown tick, so the button reads 59s.
        idleFor(1100);
        assertEquals("59s", ((TextView) login.findViewById(R.id.login_code_time)).getText().toString());
        type(login, R.id.login_code, code);
        assertEquals("确定", ((TextView) login.findViewById(R.id.login_btn)).getText().toString());
        tap(login, R.id.login_btn);
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        // Device binding completes after the login screen closes, so the test waits for the
        // bindDevice flag before reading server state.
        waitFor("the device bound", new Callable<Boolean>() {
            public Boolean call() {
                return PreferenceUtils.getBoolean("bindDevice", false);
            }
        });
        JsonObject state = stub("state?phone=" + phone);
        assertEquals(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()), state.get("cid").getAsString());
        assertEquals(phone, PreferenceUtils.getString("phone", ""));
        // The server's member id must match both the saved preference and the first stored Member
        // row.
        long id = state.getAsJsonObject("user").get("id").getAsLong();
        assertEquals(id, PreferenceUtils.getLong("memberID", 0));
        assertEquals(Long.valueOf(id), DBHelper.getInstance().findAll(Member.class).get(0).memberID);
    }

    @Test
    public void j2RefusesABadPhoneOrEmptyCodeAndShowsAWrongOrExpiredCode() throws Exception {
        String phone = "13911110002";
        LoginActivity login = start(LoginActivity.class);
        // Ten digits is one too few. The number is refused locally, and the stub then holds no
        // code for it.
        type(login, R.id.login_phone, "1391111000");
        tap(login, R.id.login_code_time);
        assertEquals("请输入正确的手机号码", dialogMessage());
        assertFalse(stub("smsCode?phone=1391111000").has("code"));
        type(login, R.id.login_phone, phone);
        tap(login, R.id.login_btn);
        assertEquals("请输入验证码", dialogMessage());
        String code = askCode(login, phone);
        // Produces a wrong four-digit code, for example 0457 becomes 0458 and 9999 wraps to 0000.
        type(login, R.id.login_code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        tap(login, R.id.login_btn);
        waitForToast("验证码错误");
        // Tells the stub to expire this phone's code, so the correct code is now refused as
        // expired.
        stub("smsCode?phone=" + phone + "&expire=1");
        type(login, R.id.login_code, code);
        tap(login, R.id.login_btn);
        waitForToast("验证码已过期");
        // Twelve digits, likewise refused locally before any request.
        type(login, R.id.login_phone, "139111100021");
        tap(login, R.id.login_btn);
        assertEquals("请输入正确的手机号码", dialogMessage());
        assertEquals(-5, stub("state?phone=" + phone).get("result").getAsInt());
        // None of the refused attempts may leave the app marked as logged in.
        assertFalse(PreferenceUtils.getBoolean("login", false));
    }

    @Test
    public void j3SettingsOpenHelpTakeFeedbackCallTheHotlineAndLogOut() throws Exception {
        String phone = login("13911110003");
        // Set before the splash screen runs; the logout check later expects this flag to survive.
        PreferenceUtils.putBoolean("isAgreed", true);
        start(SplashActivity.class);
        waitFor("the app settings", new Callable<Boolean>() {
            public Boolean call() {
                // A non-empty aboutTel shows that the settings fetched by the splash screen have
                // arrived.
                return !PreferenceUtils.getString("aboutTel", "").isEmpty();
            }
        });
        // Lets the splash screen's delayed start of the next screen run; that intent is then
        // opened as MainActivity.
        idleFor(3000);
        MainActivity main = (MainActivity) open(nextStarted());
        ((ViewGroup) main.findViewById(R.id.leftDrawer)).getChildAt(0).performClick();
        // The first drawer entry starts settings for a result. The intent is kept so the result
        // can be handed back later.
        Intent forSetUp = shadowOf(main).getNextStartedActivityForResult().intent;
        SetUpActivity setUp = (SetUpActivity) open(forSetUp);
        waitForText(tapOpens(setUp, "服务价格", ServicePriceActivity.class), "上门洗车");
        waitForText(tapOpens(setUp, "关于我们", AboutUsActivity.class), "客服电话：4008001234");
        waitForText(tapOpens(setUp, "代驾协议", DaijiaAgreementActivity.class), "代驾服务协议");
        tapOpens(setUp, "分享好友", RecommendFriendsActivity.class);

        Activity feedback = tapOpens(setUp, "意见反馈", FeedbackActivity.class);
        assertTrue(visibleText(feedback.getWindow().getDecorView()).startsWith("返回 | 意见反馈 | "));
        tapText(feedback, "提交");
        // Empty feedback is refused with a dialog before any request is made.
        assertEquals("请输入反馈意见", dialogMessage());
        type(feedback, R.id.feedback, "司机很准时");
        tapText(feedback, "提交");
        waitForToast("提交成功");
        waitFor("the feedback screen closed", finishing(feedback));
        // The stub records feedback under the phone's state, and the first entry must hold the
        // typed text.
        JsonObject kept = stub("state?phone=" + phone).getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("司机很准时", kept.get("content").getAsString());

        tapText(setUp, "检查新版本");
        waitForText(setUp, "(最新版本)");
        tapText(setUp, "客服热线");
        assertEquals("拨打电话4008001234?", dialogMessage());
        // Confirming the hotline dialog must start an ACTION_CALL intent with the tel: URI.
        confirm();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4008001234"), call.getData());

        tapText(setUp, "退出");
        assertEquals("确定要退出系统吗?", dialogMessage());
        confirm();
        assertTrue(setUp.isFinishing());
        // Logout returns SetUpActivity.RESULT and clears the login flag and phone, but keeps
        // isAgreed.
        assertEquals(SetUpActivity.RESULT, shadowOf(setUp).getResultCode());
        assertFalse(PreferenceUtils.getBoolean("login", false));
        assertEquals("", PreferenceUtils.getString("phone", ""));
        assertTrue(PreferenceUtils.getBoolean("isAgreed", false));
        // The result is handed to MainActivity explicitly. Since the member is now logged out, the
        // mine tab must lead to LoginActivity.
        shadowOf(main).receiveResult(forSetUp, shadowOf(setUp).getResultCode(), shadowOf(setUp).getResultIntent());
        tap(main, R.id.layout_fragment_mine);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        ((ViewGroup) main.findViewById(R.id.leftDrawer)).getChildAt(0).performClick();
        // Settings reopened as a guest: feedback must still be accepted and its screen must close.
        feedback = tapOpens(open(shadowOf(main).getNextStartedActivityForResult().intent), "意见反馈", FeedbackActivity.class);
        type(feedback, R.id.feedback, "游客也能反馈");
        tapText(feedback, "提交");
        waitFor("the guest's feedback taken", finishing(feedback));
    }

    @Test
    public void j28ProfileChangesReachTheServerAndShowWhenReopened() throws Exception {
        String phone = login("13911110005");
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.layout_fragment_mine);
        // The mine tab shows the logged-in phone once the member has loaded.
        waitForText(main, phone);
        Activity profile = tapOpens(main, "个人资料 >", PersonalMsgActivity.class);
        waitForText(profile, "先生");

        Activity name = tapOpens(profile, "称谓", YourRespectfulNameActivity.class);
        type(name, R.id.respectful_name, "王芳");
        // Selects the other form of address, which the reopened profile must show as 女士.
        tap(name, R.id.personal_name_ms);
        tapText(name, "保存");
        waitForToast("称谓修改成功");

        Activity car = tapOpens(profile, "车牌号", EditEveryMessageActivity.class);
        // This plate is accepted, while 沪A1234 is refused in
        // j28ProfileEditsRefuseWhatTheServerNeverGets.
        type(car, R.id.edit_the_information, "沪A12345");
        tapText(car, "保存");
        waitForToast("车牌号保存成功");

        Activity place = tapOpens(profile, "常用目的地", DestinationUploadActivity.class);
        AutoCompleteTextView search = (AutoCompleteTextView) place.findViewById(R.id.destination_search);
        search.setText("人民广场");
        // Lets the search suggestions arrive before the first one is chosen. The chosen suggestion
        // gives the destination its coordinates; typed text alone is refused.
        idleFor(100);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        tapText(place, "保存");
        waitForToast("常用目的地保存成功");

        tapText(profile, "常用地址");
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) ((ViewGroup) shadowOf(cities).getView()).getChildAt(0)).setValue(4);
        confirm();
        waitForToast("保存成功");
        assertTrue(visibleText(profile.getWindow().getDecorView()).contains("广东广州"));

        Activity contact = tapOpens(profile, "紧急联系人", EmergencyContactActivity.class);
        type(contact, R.id.et_emergency_name, "王强");
        type(contact, R.id.et_emergency_phone, "13911119999");
        tapText(contact, "保存");
        waitFor("the contact saved", finishing(contact));

        Activity vip = tapOpens(profile, "VIP会员", VipApplicationActivity.class);
        tapText(vip, "申请成为VIP");
        waitForToast("申请已提交，请等待审核");

        // Writes a 40x40 PNG to a temporary file, whose URI is returned below as the picked image.
        File png = File.createTempFile("head", ".png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        tapText(profile, "头像");
        idleFor(100);
        // Item 1 of the avatar dialog must start an ACTION_GET_CONTENT pick, which is answered
        // with the file's URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitForToast("上传成功");

        JsonObject user = stub("state?phone=" + phone).getAsJsonObject("user");
        // The server must store the upload under an upload/head/ path.
        assertTrue(user.get("headImage").getAsString().contains("upload/head/"));
        // The profile is closed and reopened from the main screen, so every value checked must
        // come from a fresh load.
        profile.finish();
        Activity again = tapOpens(main, "个人资料 >", PersonalMsgActivity.class);
        for (String shown : new String[] {"王芳", "女士", "VIP用户", "沪A12345", "(王强)13911119999", "广东广州", "人民广场"}) {
            waitForText(again, shown);
        }
        // A second VIP request must now be refused because the member is already VIP.
        tapText(again, "VIP会员");
        waitForToast("您已经是VIP用户");
    }

    @Test
    public void j28ProfileEditsRefuseWhatTheServerNeverGets() throws Exception {
        String phone = login("13911110006");
        Activity name = start(YourRespectfulNameActivity.class);
        // A single space is blank and must be refused.
        type(name, R.id.respectful_name, " ");
        tapText(name, "保存");
        assertEquals("请输入您的称谓", dialogMessage());
        Activity car = start(EditEveryMessageActivity.class);
        type(car, R.id.edit_the_information, "沪A1234");
        tapText(car, "保存");
        assertEquals("请输入正确的车牌号", lastToast());
        Activity place = start(DestinationUploadActivity.class);
        tapText(place, "保存");
        assertEquals("请输入常用目的地", dialogMessage());
        ((TextView) place.findViewById(R.id.destination_search)).setText("人民广场");
        tapText(place, "保存");
        // Text with no chosen suggestion has no coordinates, so saving it is refused.
        assertEquals("经纬度获取失败，请重新输入目的地。", dialogMessage());
        Activity contact = start(EmergencyContactActivity.class);
        type(contact, R.id.et_emergency_phone, "13911119999");
        tapText(contact, "保存");
        assertEquals("请输入联系人姓名", lastToast());
        type(contact, R.id.et_emergency_name, "王强");
        type(contact, R.id.et_emergency_phone, "1391111999");
        tapText(contact, "保存");
        assertEquals("请输入正确的手机号", lastToast());
        // None of the refused edits may reach the server: the fields stay empty and no
        // emergencyPhone key exists.
        JsonObject user = stub("state?phone=" + phone).getAsJsonObject("user");
        assertEquals("", user.get("name").getAsString());
        assertEquals("", user.get("carNo").getAsString());
        assertEquals("", user.get("usualAddress").getAsString());
        assertFalse(user.has("emergencyPhone"));
    }

    @Test
    public void j2LoginReleasesItsSmsObserver() throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        ContentResolver resolver = screen.get().getContentResolver();
        // After full teardown, no observer may remain on the SMS content URI.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(resolver).getContentObservers(Uri.parse("content://sms")).isEmpty());
    }

    @Test
    public void j3RefusedFeedbackEndsTheWaitAndSaysSo() throws Exception {
        Activity feedback = start(FeedbackActivity.class);
        type(feedback, R.id.feedback, "司机很准时");
        // Makes the stub answer the next feedBack call with status 200 but result -1, which the
        // app must treat as a refusal.
        stub("fail?api=feedBack&status=200&result=-1");
        tapText(feedback, "提交");
        // The latest dialog is the wait dialog opened by the tap. It must be dismissed, a failure
        // toast shown, and the screen kept open.
        final Dialog wait = ShadowDialog.getLatestDialog();
        waitFor("the wait ended", new Callable<Boolean>() {
            public Boolean call() {
                return !wait.isShowing();
            }
        });
        assertEquals("提交失败", lastToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void j28ASavedEmergencyContactShowsWhenReopened() throws Exception {
        login("13911110008");
        Activity contact = start(EmergencyContactActivity.class);
        type(contact, R.id.et_emergency_name, "王强");
        type(contact, R.id.et_emergency_phone, "13911119999");
        tapText(contact, "保存");
        waitFor("the contact saved", finishing(contact));
        // A new EmergencyContactActivity must fill both fields from the saved contact.
        contact = start(EmergencyContactActivity.class);
        assertEquals("王强 13911119999", ((TextView) contact.findViewById(R.id.et_emergency_name)).getText() + " "
                + ((TextView) contact.findViewById(R.id.et_emergency_phone)).getText());
    }

    @Test
    public void j28UsualDestinationTakesThePlaceOfTheSuggestionTapped() throws Exception {
        String phone = login("13911110007");
        DestinationUploadActivity place = start(DestinationUploadActivity.class);
        LegacyScreensTest.pickTheSuggestionShown(place, R.id.destination_search, place.poiListener);
        tapText(place, "保存");
        waitForToast("常用目的地保存成功");
        // The stored latitude is compared as a double with a tolerance of 1e-6.
        assertEquals(31.25, stub("state?phone=" + phone).getAsJsonObject("user").get("usualLatitude").getAsDouble(), 1e-6);
        place = start(DestinationUploadActivity.class);
        AutoCompleteTextView search = (AutoCompleteTextView) place.findViewById(R.id.destination_search);
        search.setText("人民广场");
        idleFor(100);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Choosing a suggestion and then changing the text leaves text without coordinates, which
        // must be refused.
        search.setText("静安寺");
        tapText(place, "保存");
        assertEquals("经纬度获取失败，请重新输入目的地。", dialogMessage());
        idleFor(300);
        // After a short wait the server must still hold the first saved address, so the refused
        // save sent nothing.
        assertEquals("外滩", stub("state?phone=" + phone).getAsJsonObject("user").get("usualAddress").getAsString());
    }

    /**
     * Condition for waitFor that holds once the activity is finishing.
     */
    private static Callable<Boolean> finishing(final Activity a) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }
}
