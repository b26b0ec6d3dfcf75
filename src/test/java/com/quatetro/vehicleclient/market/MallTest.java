/*
 * Shared helpers for mall tests that drive the main screen, product detail and cart through
 * Robolectric and check results against the server stub's state for a phone. Polling helpers wrap
 * the inherited waitFor, retrying a condition until text, a dialog or a started Intent appears.
 * inRow and find locate a list row by visible text that starts with a given string. count reads a
 * cart quantity from the stub, which addToCart and checkout use to confirm a tap really reached
 * the server.
 */
package com.quatetro.vehicleclient.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.JobTest;
import com.quatetro.vehicleclient.component.activity.MainActivity;
import com.quatetro.vehicleclient.market.activity.ShopCarActivity;
import com.quatetro.vehicleclient.market.activity.ShopInfoActivity;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Shared steps of the mall tests (issue 13). */
public abstract class MallTest extends JobTest {

    /** The main screen as the splash starts it, once the map has located the phone. */
    protected static ActivityController<MainActivity> openMain() throws Exception {
        // setup brings the main screen to resumed; the wait ends once a lat preference other than
        // the -1 default has been stored.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the location", new Callable<Boolean>() {
            public Boolean call() {
                return PreferenceUtils.getFloat("lat", -1) != -1;
            }
        });
        return c;
    }

    /** Logs in while the screen waits behind LoginActivity, then returns to it. */
    protected static void loginOver(ActivityController<?> c, String phone) throws Exception {
        // The screen is stopped as if the login screen covered it, login runs, and restart, start
        // and resume replay the return so the screen's resume code runs with the new session.
        c.pause().stop();
        login(phone);
        c.restart().start().resume();
    }

    /** Logs in with the location the splash stores. */
    protected static String loginLocated(String phone) throws Exception {
        // Stores the coordinates the splash would save, so screens that read lat and lng find a
        // location without the map having run.
        PreferenceUtils.putFloat("lat", 31.23f);
        PreferenceUtils.putFloat("lng", 121.47f);
        return login(phone);
    }

    protected static void waitText(final View root, final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                // visibleText is read afresh on each poll, so text that a later load adds is
                // found.
                return visibleText(root).contains(text);
            }
        });
    }

    /** The child (by id) of the list row that shows a text starting with the given one. */
    protected static View inRow(View root, String text, int childId) {
        // Walks up from the matching text to the nearest ancestor that contains childId; if no
        // visible text starts with the given string, find returns null and this walk throws.
        View v = find(root, text);
        while (v.findViewById(childId) == null) v = (View) v.getParent();
        return v.findViewById(childId);
    }

    /** Adds a product to the cart from its detail screen (J14), then goes back. */
    protected static void addToCart(String phone, long plan) throws Exception {
        // The stub's cart count must rise by exactly one, so a tap that added nothing, or added
        // twice, fails.
        int before = count(phone, plan);
        Activity info = start(ShopInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class)
                .putExtra("RetailPlanId", String.valueOf(plan)));
        tapText(info, "加入购物车");
        // The negative button is pressed; in MarketTest it is the positive button of this dialog
        // that starts the cart screen.
        press(alert("主人,您的商品加入购物车啦!"), AlertDialog.BUTTON_NEGATIVE);
        if (count(phone, plan) != before + 1) throw new AssertionError("not in the cart: " + plan);
    }

    private static View find(View v, String text) {
        // Hidden or gone subtrees are skipped entirely, so text in views that are not visible
        // never matches; the search is depth first and returns the first match in child order.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for a shown alert whose message contains the text. */
    protected static AlertDialog alert(final String text) throws Exception {
        // A one-element array lets the anonymous Callable hand the matching dialog back out;
        // String.valueOf turns a null message into the text null instead of failing.
        final AlertDialog[] found = new AlertDialog[1];
        waitFor("a dialog saying " + text, new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) {
                        found[0] = (AlertDialog) d;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    protected static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling after the click runs whatever the button's handler posts to the main looper
        // before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Puts the product in the cart and checks out (J15); returns the Intent of the pay screen. */
    protected static Intent checkout(String phone, long plan) throws Exception {
        addToCart(phone, plan);
        Activity car = start(ShopCarActivity.class);
        // Waits until the cart total is no longer 0, so 结算 is tapped only after the added product
        // shows in the cart.
        waitFor("the cart", new Callable<Boolean>() {
            public Boolean call() {
                return !"0".equals(((TextView) car.findViewById(R.id.shop_amount)).getText().toString());
            }
        });
        tapText(car, "结算");
        final Intent[] next = new Intent[1];
        waitFor("the pay screen", new Callable<Boolean>() {
            public Boolean call() {
                // Polls until some Intent has been started; the first non-null one is returned,
                // whatever screen it names.
                return (next[0] = nextStarted()) != null;
            }
        });
        return next[0];
    }

    protected static int count(String phone, long plan) throws Exception {
        com.google.gson.JsonObject cart = stub("state?phone=" + phone).getAsJsonObject("cart");
        // The stub's cart object is keyed by the plan id as a string; a plan absent from it counts
        // as 0.
        return cart.has(String.valueOf(plan)) ? cart.get(String.valueOf(plan)).getAsInt() : 0;
    }
}
