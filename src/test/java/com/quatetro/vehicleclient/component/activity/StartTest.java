/*
 * Starts the splash screen as a launch would and follows where it hands control, reading each next
 * started intent from the Robolectric queue. On a first start the splash stores settings, an
 * address and three price rows, then after its delay opens the agreement; agreeing stores isAgreed
 * and opens the main screen. With isAgreed already set, the delay leads straight to the main
 * screen. A back press followed by destroying the splash leaves no screen started, and the SCREEN
 * lines print the visible text of each screen reached.
 */
package com.quatetro.vehicleclient.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.quatetro.vehicleclient.JobTest;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.model.database.MessagePayCash;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J1: the app starts as Android starts it; README's start command runs this class and prints the screen. */
public class StartTest extends JobTest {

    @Test
    public void firstStartShowsTheAgreementThenTheMainScreen() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        waitFor("the app settings and the prices", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Both the stored discovery URL and exactly three MessagePayCash rows must be
                // present; the null test comes first so size is never read from a missing result.
                return !PreferenceUtils.getString("discoveryUrl", "").isEmpty()
                        && DBHelper.getInstance().getmDbUtils().findAll(MessagePayCash.class) != null
                        && DBHelper.getInstance().getmDbUtils().findAll(MessagePayCash.class).size() == 3;
            }
        });
        assertTrue(PreferenceUtils.getString("address", "").length() > 0);
        // 3000 ms of idle time covers the splash delay before it starts the next screen; the other
        // two tests wait the same.
        idleFor(3000);
        Intent next = nextStarted();
        assertEquals(ServiceAgreementActivity.class.getName(), next.getComponent().getClassName());
        // The agreement is built from the intent the splash sent, so it sees the same extras it
        // would get on a device.
        ServiceAgreementActivity agreement = Robolectric.buildActivity(ServiceAgreementActivity.class, next).setup().get();
        System.out.println("SCREEN " + agreement.getClass().getSimpleName() + ": " + visibleText(agreement.getWindow().getDecorView()));
        tapText(agreement, "同意");
        // Tapping agree must both store isAgreed and start the main screen; the default false
        // makes the check fail if the flag was never written.
        assertTrue(PreferenceUtils.getBoolean("isAgreed", false));
        next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idleFor(500);
        System.out.println("SCREEN " + main.getClass().getSimpleName() + ": " + visibleText(main.getWindow().getDecorView()));
    }

    @Test
    public void onceAgreedGoesStraightToTheMainScreen() throws Exception {
        // Setting isAgreed before the splash starts is what makes it skip the agreement.
        PreferenceUtils.putBoolean("isAgreed", true);
        start(SplashActivity.class);
        idleFor(3000);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashEarlyOpensNoOtherScreen() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The back key is pressed and the splash torn down before the 3000 ms wait, so a delayed
        // start still pending would show up in nextStarted.
        splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.pause().stop().destroy();
        idleFor(3000);
        assertNull(nextStarted());
    }
}
