/*
 * Base for the Robolectric tests of the app. Before each test it starts a local web server and a
 * relay on ports the system picks and points UtilHelper.settings at them. It also registers every
 * raw sound with the shadow media player and clears the static FileProvider cache and
 * BillingHelper's CurrentStatus, which would otherwise carry over between tests; afterwards it
 * stops both servers. The helpers start activities as the device would and advance the main looper
 * alongside real time, so work done on real threads, such as server replies, has time to land. The
 * rest press keyboard keys and read texts and answer slots.
 */
package az.ustad.vgadajslovo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import az.ustad.vgadajslovo.Service.BillingHelper;
import az.ustad.vgadajslovo.Service.UtilHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.RelayServer;
import standin.WebServiceServer;

/**
 * The device's part for the tests: sounds registered, activities started as the app starts them,
 * the main looper and real time run together, the stand-in servers on free ports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected WebServiceServer web;
    protected RelayServer relay;

    @Before
    public void setUpHost() throws Exception {
        // Free ports, so that the tests pass beside a running app and its servers.
        web = WebServiceServer.start(0);
        relay = RelayServer.start(0);
        // The trailing '/' is needed because WebServiceClientVolley appends the call name directly
        // to this URL.
        UtilHelper.settings.WebServiceUrl = "http://127.0.0.1:" + web.port() + "/";
        UtilHelper.settings.DuelServerAddress = "127.0.0.1:" + relay.port();
        // A short looping sound makes the shadow player reschedule without end: an hour each.
        for (Field field : R.raw.class.getFields()) {
            // Every field of R.raw is a static int resource id, read with getInt(null) and
            // registered under its android.resource URI with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://az.ustad.vgadajslovo/" + field.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        }
        // FileProvider's static sCache outlives each test's application; clearing it by reflection
        // stops a test from reusing an entry built in an earlier one.
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // CurrentStatus is static; setting it to null keeps a previous test's value from reaching
        // this one.
        Field status = BillingHelper.class.getDeclaredField("CurrentStatus");
        status.setAccessible(true);
        status.set(null, null);
    }

    @After
    public void stopServers() {
        // The null checks cover a setup that failed before one of the servers started.
        if (relay != null) relay.stop();
        if (web != null) web.stop();
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // already on screen.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Starts the activity that from asked for, as the device would. */
    protected Activity next(Activity from) {
        // getNextStartedActivity consumes the intent, so a second call sees only a later start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            // The class is loaded from the intent's component name, and the same intent is passed
            // on, so its extras reach the new activity.
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets ms pass in real time and on the main looper's clock. */
    protected void idle(long ms) {
        // Each step sleeps 5 ms of real time and advances the looper 50 ms; idle(600) is 12 steps,
        // about 60 ms of real sleep.
        for (long t = 0; t < ms; t += 50) {
            sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        // The deadline is ten seconds of real time; the condition is checked before any wait, so
        // one that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
            // idle() runs only the tasks already due, without moving the looper's clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A solo game from the launcher's Play, with question 1 on the screen. */
    protected GameActivity3 startSolo() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.main_btnPlay).performClick();
        GameActivity3 game = (GameActivity3) next(main);
        idle(600);
        return game;
    }

    /** Opens the keyboard and types word key by key. */
    protected void type(GameActivity3 game, String word) {
        game.findViewById(R.id.btnAnswer).performClick();
        for (char c : word.toCharArray()) {
            key(game, String.valueOf(c)).performClick();
        }
    }

    protected Button key(Activity activity, String text) {
        // Each row of showAllLetters is scanned for a Button whose text equals the given text
        // exactly, and the first match is returned.
        ViewGroup rows = activity.findViewById(R.id.showAllLetters);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View v = row.getChildAt(j);
                if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
            }
        }
        throw new AssertionError("no key " + text);
    }

    /** The letters shown in the answer slots. */
    protected String slots(Activity activity) {
        LinearLayout letters = activity.findViewById(R.id.letters);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < letters.getChildCount(); i++) {
            View v = letters.getChildAt(i);
            // Hidden slots are skipped and an empty visible slot reads as '_', so a four-letter
            // answer with only the second slot empty gives "A_CD".
            if (v.getVisibility() == View.VISIBLE) sb.append(((Button) v).getText().length() == 0 ? "_" : ((Button) v).getText());
        }
        return sb.toString();
    }
}
