package com.quatetro.vehicleclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatetro.vehicleclient.component.activity.LoginActivity;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** Base of the job tests: the app under Robolectric against the stub server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    /**
     * The system property vehicleclient.port can override the port. The default is 18088.
     */
    protected static final int PORT = Integer.getInteger("vehicleclient.port", 18088);

    /** Uses the stub server that .ci/run started, or starts one in this JVM. */
    @BeforeClass
    public static void startServer() throws Exception {
        // A successful connect means a server is already listening. Only a refused connect starts
        // one in this JVM.
        try {
            new Socket("127.0.0.1", PORT).close();
        } catch (Exception notRunning) {
            StubServer.start();
        }
    }

    /**
     * Each test gets a new Application; the app's singletons must not keep the last one's database or screens.
     * Robolectric's networks have no type name, which a device's always have (LoginActivity reads it).
     */
    @Before
    public void forgetLastTest() throws Exception {
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives each network a type name: Wi-Fi as "WIFI" and every other type as "MOBILE".
        for (NetworkInfo n : net.getAllNetworkInfo()) {
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // Clears DBHelper's static instance, so the previous test's database is not reused with
        // the new Application.
        Field db = DBHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // Empties AppManager's activity stack, so screens from the previous test are not finished
        // or found.
        Field stack = AppManager.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        ((List<?>) stack.get(AppManager.getAppManager())).clear();
    }

    /** A call of the stub server's test interface (/stub/...), answered as JSON. */
    protected static JsonObject stub(String pathAndQuery) throws Exception {
        InputStream in = new URL("http://127.0.0.1:" + PORT + "/stub/" + pathAndQuery).openStream();
        try {
            // The "\\A" delimiter makes next() return the whole body as one token. An empty body
            // throws NoSuchElementException.
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads), at most 15 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time because the answers come from real threads.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idle() runs only messages already due. The sleep lets background answers get posted
            // between passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("waited in vain for " + what);
    }

    /** Lets time pass on the main looper (delayed messages, timers) while other threads answer. */
    protected static void idleFor(long millis) throws Exception {
        // Each pass sleeps 20 ms of real time and advances the looper 100 ms. For example, 1100 ms
        // takes 11 passes and about 220 ms of real time.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start, resume and visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the app started last, or null. */
    protected static Intent nextStarted() {
        // Each call consumes one recorded start, so two calls return two different intents.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps the first visible view of the screen whose text is the given one; a label's tap goes to its clickable row. */
    protected static void tapText(Activity a, String text) {
        // Depth-first search over visible views, so the first match in layout order wins.
        View v = withText(a.getWindow().getDecorView(), text);
        if (v == null) fail("no view shows " + text);
        // Climbs to the nearest clickable ancestor. If none is clickable, the label itself is
        // clicked.
        View row = v;
        while (!row.isClickable() && row.getParent() instanceof View) row = (View) row.getParent();
        (row.isClickable() ? row : v).performClick();
    }

    protected static View withText(View v, String text) {
        // Invisible or gone views hide their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text a person sees on the screen, view by view. */
    protected static String visibleText(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each non-empty text is followed by " | ". For example, a title bar gives "返回 | 意见反馈 | ".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(visibleText(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Logs in as the phone through LoginActivity, as a person does (J2), and returns the phone. */
    protected static String login(final String phone) throws Exception {
        // Stores the stubbed fix only when none is stored, since 0 reads as missing.
        if (PreferenceUtils.getFloat("lat", 0) == 0) { // where SplashActivity puts the location
            PreferenceUtils.putFloat("lat", (float) LocationClient.getSetLocation().getLatitude());
            PreferenceUtils.putFloat("lng", (float) LocationClient.getSetLocation().getLongitude());
        }
        LoginActivity login = start(LoginActivity.class);
        type(login, com.easymin.daijia.consumer.feimaxingclient.R.id.login_phone, phone);
        tap(login, com.easymin.daijia.consumer.feimaxingclient.R.id.login_code_time);
        waitFor("the SMS code", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return stub("smsCode?phone=" + phone).has("code");
            }
        });
        // Reads the code again after the wait, since the stub has it only once the SMS request has
        // been handled.
        type(login, com.easymin.daijia.consumer.feimaxingclient.R.id.login_code, stub("smsCode?phone=" + phone).get("code").getAsString());
        tap(login, com.easymin.daijia.consumer.feimaxingclient.R.id.login_btn);
        // Waits on isFinishing rather than a toast, so the helper does not depend on the toast's
        // text.
        waitFor("the login", new Callable<Boolean>() { // the screen closes once the member is stored
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return phone;
    }
}
