/*
 * Drives GameMain through Robolectric's activity controller and checks what it shows and sends:
 * pad labels and hidden buttons, the game page handed to the embedded browser, the launch, new,
 * daily and alive stats that reach the primary server, key events from the pad buttons, and
 * dragging a pad by its handle. Results are read from app log lines through Servers.logged and
 * from request bodies the primary server keeps. After methods stop the servers and restore the
 * alive timer, since both live in static state that outlasts a test.
 */
package com.lorbeno.multipl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lorbeno.multipl.util.GnuStat;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameMainTest {

    /**
     * Starts GameMain with the launcher intent, as the home screen would; setup() carries it
     * through to resumed. The banner and fullscreen tests also start the app through this method.
     */
    public static ActivityController<GameMain> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(GameMain.class, intent).setup();
    }

    @Test
    public void launcherStartLabelsThePadsAndHandsTheGamePageToGecko() throws Exception {
        GameMain main = launch().get();

        assertEquals("Jump", ((Button) main.findViewById(R.id.buttona)).getText().toString());
        assertEquals("Fire", ((Button) main.findViewById(R.id.buttonb)).getText().toString());
        for (int id : new int[] { R.id.buttonc, R.id.buttonx, R.id.buttony, R.id.buttonz }) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }

        // Only one page is handed to the browser for a start.
        List<String> pages = Servers.logged("GeckoView addBrowser ");
        assertEquals(1, pages.size());
        String page = pages.get(0).substring("GeckoView addBrowser ".length());
        // The page is a jar URL into the app's own package file, and opening it proves
        // assets/game.swf is really there.
        assertTrue(page, page.startsWith("jar:file:") && page.endsWith("!/assets/game.swf"));
        InputStream swf = new URL(page).openStream();
        byte[] signature = new byte[3];
        assertEquals(3, swf.read(signature));
        swf.close();
        assertEquals("FWS", new String(signature, "US-ASCII"));
    }

    @After
    public void stopServers() {
        Servers.stop();
    }

    @Test
    public void launchStatsSendLaunchEachStartNewOnceAndDailyOncePerDay() throws Exception {
        Servers.start("no ads", "no ads");
        // With no first launch stored, the first start sends new as well as launch and a daily.
        launch();
        launch();
        // A day and a half after the first start, with the last daily sent 25 hours ago.
        long now = System.currentTimeMillis();
        // Rewriting the stored times makes the third start see its first launch 36 hours back and
        // its last daily 25 hours back; more than a day has passed, so a second daily goes out.
        RuntimeEnvironment.getApplication().getSharedPreferences("LaunchedFile", Context.MODE_PRIVATE).edit()
                .putLong("firstLaunchedTime", now - 36 * 3600 * 1000L)
                .putLong("lastSendDaily", now - 25 * 3600 * 1000L).commit();
        launch();

        assertTrue(Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Servers.stats(GnuStat.action_launch).size() == 3
                        && Servers.stats(GnuStat.action_daily).size() == 2;
            }
        }));
        // Once the counts are met, the test waits a little longer so a stray extra new or daily
        // stat would arrive before the asserts.
        Servers.pause(200);
        assertEquals(1, Servers.stats(GnuStat.action_new).size());
        // The daily remarks come in as "1" and then "2".
        assertEquals(Arrays.asList("1", "2"), Servers.stats(GnuStat.action_daily));
    }

    @Test
    public void aliveStatGoesOutEachPeriodOnlyBetweenResumeAndPause() throws Exception {
        Servers.start("no ads", "no ads");
        // The 300 ms period is set before launch because GameMain reads it only when it builds its
        // timer at the next start.
        setAliveTimer(300);
        ActivityController<GameMain> controller = launch();
        assertTrue(Servers.waitFor(aliveStats(2)));
        // The alive remark names the activity.
        assertEquals("GameMain", Servers.stats(GnuStat.action_alive).get(0));

        controller.pause();
        // The first 400 ms let an alive stat already in flight at pause arrive; after that the
        // count must stay fixed for a whole second.
        Servers.pause(400);
        int sent = Servers.stats(GnuStat.action_alive).size();
        Servers.pause(1000);
        assertEquals(sent, Servers.stats(GnuStat.action_alive).size());
        assertEquals(Arrays.asList("GeckoView onPause"), Servers.logged("GeckoView onPause"));

        controller.resume();
        assertTrue(Servers.waitFor(aliveStats(sent + 2)));
        // Two resumes reach the browser: the launch's and this one.
        assertEquals(2, Servers.logged("GeckoView onResume").size());
    }

    @After
    public void restoreAliveTimer() throws Exception {
        // Cancels this test's timer and puts the period back to a minute for later tests.
        setAliveTimer(60 * 1000);
    }

    /** GameMain keeps one static timer; a test's period takes effect on the next start. */
    static void setAliveTimer(int period) throws Exception {
        Field timerField = GameMain.class.getDeclaredField("sendAliveTimer");
        timerField.setAccessible(true);
        // Cancelling the old timer and clearing the field makes GameMain build a fresh timer with
        // the new period on its next start.
        Timer old = (Timer) timerField.get(null);
        if (old != null) {
            old.cancel();
        }
        timerField.set(null, null);
        Field periodField = GameMain.class.getDeclaredField("KEEP_ALIVE_TIME");
        periodField.setAccessible(true);
        periodField.set(null, period);
    }

    static Callable<Boolean> aliveStats(final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return Servers.stats(GnuStat.action_alive).size() >= count;
            }
        };
    }

    @Test
    public void padButtonsSendTheirKeysDownAndUpToGecko() throws Exception {
        GameMain main = launch().get();
        ShadowLog.clear();

        press(main.findViewById(R.id.buttonup));
        press(main.findViewById(R.id.buttonleftdown));
        press(main.findViewById(R.id.buttoncenter));
        press(main.findViewById(R.id.buttona));

        // Each press sends a key down, then up. The diagonal button sends two codes, 21 then 20,
        // pressing both before releasing both in the same order.
        assertEquals(Arrays.asList(
                "GeckoView key action=0 code=19", "GeckoView key action=1 code=19",
                "GeckoView key action=0 code=21", "GeckoView key action=0 code=20",
                "GeckoView key action=1 code=21", "GeckoView key action=1 code=20",
                "GeckoView key action=0 code=62", "GeckoView key action=1 code=62"),
                Servers.logged("GeckoView key"));
    }

    static void press(View button) {
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_UP, 5, 5);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingAPadByItsHandleMovesItByTheFingersTravelWithinTheScreen() throws Exception {
        GameMain main = launch().get();
        View pad = main.findViewById(R.id.leftkeyboard);
        View handle = main.findViewById(R.id.leftkeyboardtop);
        int left = pad.getLeft();
        int top = pad.getTop();
        int width = pad.getWidth();
        int height = pad.getHeight();

        // Moving the finger 30 right and 20 up moves the pad by the same amounts: it follows the
        // finger's travel, not its position.
        touch(handle, MotionEvent.ACTION_DOWN, 100, 200);
        touch(handle, MotionEvent.ACTION_MOVE, 130, 180);
        assertEquals(left + 30, pad.getLeft());
        assertEquals(top - 20, pad.getTop());

        // A move far past the screen clamps the pad to the left edge and the bottom, and keeps its
        // size.
        touch(handle, MotionEvent.ACTION_MOVE, -5000, 5000);
        int screenHeight = main.getResources().getDisplayMetrics().heightPixels;
        assertEquals(Arrays.asList(0, width, screenHeight - height, screenHeight),
                Arrays.asList(pad.getLeft(), pad.getRight(), pad.getTop(), pad.getBottom()));
        touch(handle, MotionEvent.ACTION_UP, -5000, 5000);
    }
}
