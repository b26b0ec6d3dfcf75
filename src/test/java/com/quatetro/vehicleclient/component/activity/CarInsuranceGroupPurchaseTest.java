/*
 * Robolectric tests drive the car-insurance group-purchase screen from a licence photo to a paid
 * policy. A photo is picked or taken and uploaded, then stub calls move the application through
 * its statuses while the screen's 5 s poll follows them, until the quote list and the pay screen
 * come up. The helpers read the dialog shown last through ShadowAlertDialog, so each works on
 * whatever the screen opened most recently. Each test logs in with its own phone number and reads
 * its results back through stub state queries keyed by that number.
 */
package com.quatetro.vehicleclient.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonObject;
import com.quatetro.vehicleclient.JobTest;
import com.quatetro.vehicleclient.market.activity.ShopPayActivity;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** J10: the car-insurance group purchase, as the home seek bar's stop 0 opens it. */
public class CarInsuranceGroupPurchaseTest extends JobTest {

    /** waitFor, longer: the screen polls every 5 s, and a poll may time out on a loaded machine. */
    private static void waitForPoll(String what, Callable<Boolean> condition) throws Exception {
        // Runs waitFor at most three times (i = 0, 1, 2) and rethrows only the third
        // AssertionError; any other exception leaves at once.
        for (int i = 0; ; i++) {
            try {
                waitFor(what, condition);
                return;
            } catch (AssertionError e) {
                if (i == 2) throw e;
            }
        }
    }

    private static String button(Activity a) {
        return ((Button) a.findViewById(R.id.btn_calc_upload_driver_license)).getText().toString();
    }

    private static boolean sheetShown() {
        // The null check comes first because no dialog may have been shown yet; the sheet is
        // recognised by its second item being the gallery entry.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && shadowOf(d).getItems() != null && "从相册选择".equals(shadowOf(d).getItems()[1]);
    }

    /** Picks "从相册选择" in the action sheet and returns a photo the way the gallery does. */
    private static void uploadPhoto(CarInsuranceGroupPurchaseActivity a) throws Exception {
        waitFor("the photo action sheet", () -> sheetShown());
        // Item 1 is the gallery entry that sheetShown checks; clicking it makes the screen start a
        // GET_CONTENT pick for result, which the shadow hands back on the next line.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The photo is a real 64×48 PNG in a temp file, so the screen can read actual image bytes
        // through the file Uri returned as the result data.
        File photo = File.createTempFile("licence", ".png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // receiveResult delivers RESULT_OK and the Uri to the activity as if the gallery had
        // answered.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("the upload", () -> "上传成功".equals(lastToast()));
    }

    @Test
    public void uploadTheLicenceWaitForTheQuotesAndPayOne() throws Exception {
        final String phone = login("13914140101");
        final CarInsuranceGroupPurchaseActivity a = start(CarInsuranceGroupPurchaseActivity.class);
        uploadPhoto(a);
        // After the upload the application must be APPLIED, and its image URL must serve the
        // uploaded bytes.
        JsonObject apply = stub("state?phone=" + phone).getAsJsonObject("insuranceApplication");
        assertEquals("APPLIED", apply.get("statusType").getAsString());
        InputStream in = new URL(apply.get("image").getAsString()).openStream();
        byte[] head = new byte[4];
        assertEquals(4, in.read(head));
        in.close();
        // ISO-8859-1 maps each byte to one char, so 0x89 becomes U+0089 and the first four bytes
        // compare directly with the PNG signature.
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
        waitForPoll("the APPLIED state", () -> button(a).equals("您的驾驶证上传成功了\n请等待管理员估算"));
        // Each stub call changes only the application's status; the screen sees it on its next
        // poll, hence waitForPoll.
        stub("insurance?phone=" + phone + "&status=CALCULATING");
        waitForPoll("the CALCULATING state", () -> button(a).equals("您的保单正在估算中\n请耐心等待"));
        assertFalse(a.findViewById(R.id.btn_calc_upload_driver_license).isClickable());
        stub("insurance?phone=" + phone + "&status=CALCULATED");
        // On CALCULATED the screen finishes itself and starts the select-pay screen, whose Intent
        // nextStarted returns.
        waitForPoll("the quotes", () -> a.isFinishing());
        Intent next = nextStarted();
        assertEquals(CarInsuranceGroupPurchaseSelectPayActivity.class.getName(), next.getComponent().getClassName());

        CarInsuranceGroupPurchaseSelectPayActivity select = start(CarInsuranceGroupPurchaseSelectPayActivity.class, next);
        idleFor(200);
        String shown = visibleText(select.getWindow().getDecorView());
        // The first quote row joins insurer, policy number, total, discount and compulsory cover;
        // the second row (position 1) belongs to another insurer.
        assertTrue(shown, shown.contains("人保  保单号：PICC-2015-0001\n总金额：4850.00元  优惠：300.00元\n交强险：950.00"));
        ListView quotes = (ListView) select.findViewById(R.id.lv_insurance_quotes);
        assertTrue(String.valueOf(quotes.getItemAtPosition(1)).startsWith("平安  保单号：PAIC-2015-0001"));
        // Paying before a quote is chosen only toasts and starts nothing.
        tapText(select, "去支付");
        assertEquals("请选择保单", lastToast());
        quotes.performItemClick(quotes.getChildAt(0), 0, 0);
        tapText(select, "去支付");
        next = nextStarted();
        assertEquals(ShopPayActivity.class.getName(), next.getComponent().getClassName());

        // Registering a PackageInfo with the shadow PackageManager makes that package look
        // installed to the app.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        ShopPayActivity pay = start(ShopPayActivity.class, next);
        // 4550.0 is the first quote's 4850.00 total minus its 300.00 discount.
        assertTrue(visibleText(pay.getWindow().getDecorView()).contains("您本次 车险团购 应支付金额 | 4550.0元"));
        tap(pay, R.id.Bao_Layout);
        tap(pay, R.id.Pay_Button);
        idleFor(100);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确认要使用支付宝支付：4550.0元吗?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The payment ends cancelled, so it stays recorded as an UNPAID insurance payment of
        // 4550.0.
        waitFor("the Alipay answer", () -> "您取消了支付操作".equals(lastToast()));
        JsonObject payment = stub("state?phone=" + phone).getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("insurance alipay 4550.0 UNPAID", payment.get("kind").getAsString() + " " + payment.get("channel").getAsString()
                + " " + payment.get("amount").getAsDouble() + " " + payment.get("status").getAsString());

        // Paying order 501 from the balance through the v1 API gives result -23 before the top-up.
        assertEquals(-23, ServiceOrderTest.v1("payOrder?phone=" + phone + "&orderId=501&payType=balance").get("result").getAsInt());
        ServiceOrderTest.topUp(phone, 5000);
        // Logs in again after the top-up, then reopens the pay screen with the same Intent.
        login(phone);
        tap(start(ShopPayActivity.class, next), R.id.Pay_Button);
        waitFor("the balance payment", () -> "支付成功".equals(lastToast()));
        JsonObject paid = stub("state?phone=" + phone);
        // 5000 topped up minus 4550 paid leaves 450.00.
        assertEquals("450.00", paid.getAsJsonObject("user").get("balance").getAsString());
        assertEquals("PAID", paid.getAsJsonObject("insuranceApplication").get("statusType").getAsString());
    }

    @Test
    public void refusedLicenceAsksForANewPhotoAndAPaidOneIsShown() throws Exception {
        final String phone = login("13914140102");
        final CarInsuranceGroupPurchaseActivity a = start(CarInsuranceGroupPurchaseActivity.class);
        uploadPhoto(a);
        // The refusal comment is URL-encoded because it holds Chinese characters; the screen's
        // dialog shows it followed by "，请重新上传".
        stub("insurance?phone=" + phone + "&status=REFUSED&comments=" + java.net.URLEncoder.encode("照片不清晰", "UTF-8"));
        waitForPoll("the refusal", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d.isShowing() && "照片不清晰，请重新上传".equals(String.valueOf(shadowOf(d).getMessage()));
        });
        // Confirming the refusal dialog reopens the photo action sheet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the photo action sheet again", () -> sheetShown());
        // Finishing the first screen stops its poll before a fresh screen starts.
        a.finish();

        // The status passes through CALCULATED to PAID before the new screen's first poll, which
        // then shows the bought message with the button disabled.
        stub("insurance?phone=" + phone + "&status=CALCULATED");
        stub("insurance?phone=" + phone + "&status=PAID");
        final CarInsuranceGroupPurchaseActivity again = start(CarInsuranceGroupPurchaseActivity.class);
        waitForPoll("the PAID state", () -> button(again).equals("您已经买过保险"));
        assertFalse(again.findViewById(R.id.btn_calc_upload_driver_license).isClickable());
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsUploaded() throws Exception {
        final String phone = login("13914140103");
        ActivityController<CarInsuranceGroupPurchaseActivity> screen = Robolectric.buildActivity(CarInsuranceGroupPurchaseActivity.class).setup();
        waitFor("the photo action sheet", () -> sheetShown());
        // Item 0 is the camera entry; its Intent names an output Uri in EXTRA_OUTPUT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier makes any read of that Uri through the content resolver return the PNG
        // bytes, as if the camera had written them.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> new ByteArrayInputStream(png.toByteArray()));
        screen.recreate(); // the system reclaims the screen while the camera is in front
        // The camera answers with null data because the photo lives at the output Uri; the
        // successful upload shows the recreated screen still finds it.
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("the upload", () -> "上传成功".equals(lastToast()));
        assertEquals("APPLIED", stub("state?phone=" + phone).getAsJsonObject("insuranceApplication").get("statusType").getAsString());
        screen.get().finish(); // stops the screen's 5 s poll
    }

    @Test
    public void loggedOutTheButtonLeadsToLogin() throws Exception {
        // No login here, so the screen runs logged out.
        CarInsuranceGroupPurchaseActivity a = start(CarInsuranceGroupPurchaseActivity.class);
        idleFor(300);
        // Logged out, the screen does not open the action sheet by itself, and its button starts
        // LoginActivity instead.
        assertFalse(sheetShown());
        tap(a, R.id.btn_calc_upload_driver_license);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
