/*
 * Checks GnuFullscreenAd against the primary server's admob line; its container loads when the
 * publisher id is not empty and reports start, then end, as soon as it is shown. The tests cover
 * the start ad shown after its delay with pause and resume passed on, falling through to the next
 * line after a failed load, and the last end time kept in the Gnu_INTER_ADS preferences, which
 * decides whether showFullscreenAdIfLastShowOlderThan shows. A second instance with the same view
 * id finds the first one's loaded ad without a new request.
 */
package com.lorbeno.multipl.fullscreenAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbeno.multipl.GameMainTest;
import com.lorbeno.multipl.Servers;
import com.lorbeno.multipl.util.GnuStat;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GnuFullscreenAdTest {

    /**
     * The publisher id is not empty, so a load from this line succeeds.
     */
    static final String ADMOB = "ad_type=admob&publisher_id=pub&package=com.lorbeno.multipl";

    @After
    public void stopServers() {
        Servers.stop();
    }

    static SharedPreferences interAds() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Gnu_INTER_ADS", Context.MODE_PRIVATE);
    }

    static Callable<Boolean> statSent(final String action, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return Servers.stats(action).size() >= count;
            }
        };
    }

    static GnuFullscreenAd fullscreenAd(String viewId) {
        // GnuStat is filled in here because these tests build ads without starting GameMain.
        GnuStat.getInstance().init(RuntimeEnvironment.getApplication());
        return new GnuFullscreenAd(RuntimeEnvironment.getApplication(), viewId, null);
    }

    @Test
    public void startAdLoadsAndShowsAfterItsDelayThenKeepsTheEndTime() throws Exception {
        Servers.start(ADMOB + "&delay=1", "no ads");
        long started = System.currentTimeMillis();
        ActivityController<?> main = GameMainTest.launch();

        assertTrue(Servers.waitFor(statSent("inter_load_success", 1)));
        // The ad may have loaded before the start's own resume reached it.
        int resumed = Servers.logged("fullscreen stand-in resumed").size();
        // Pause and resume each reach the container once; the resumes are counted against the ones
        // already logged.
        main.pause();
        main.resume();
        assertTrue(Servers.waitFor(statSent("inter_end", 1)));

        assertTrue(Servers.primary.bodies().toString().contains("&view_id=start_fullscreen&"));
        assertEquals(Arrays.asList("admob,start_fullscreen"), Servers.stats("inter_start"));
        assertEquals(Arrays.asList("admob,start_fullscreen"), Servers.stats("inter_end"));
        assertEquals(1, Servers.logged("fullscreen stand-in paused").size());
        assertEquals(resumed + 1, Servers.logged("fullscreen stand-in resumed").size());
        // delay=1 is one second, so the end time kept is at least 1000 ms after the launch.
        assertTrue(interAds().getLong("lastshowinter", 0) >= started + 1000);
    }

    @Test
    public void failedLoadMovesToTheNextLine() throws Exception {
        // The first line fails for its empty publisher id, which gives one inter_load_fail, and
        // the second line then loads.
        Servers.start("ad_type=admob&publisher_id=&package=com.lorbeno.multipl;" + ADMOB, "no ads");
        final GnuFullscreenAd ad = fullscreenAd("fallback");

        assertTrue(Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ad.isFullscreenAdAvailable();
            }
        }));
        assertEquals(Arrays.asList("admob,fallback"), Servers.stats("inter_load_fail"));
        assertTrue(Servers.waitFor(statSent("inter_load_success", 1)));
    }

    @Test
    public void showsOnlyWhenTheLastEndIsOlderAndALaterInstanceReusesTheLoadedAd() throws Exception {
        Servers.start(ADMOB, "no ads");
        final GnuFullscreenAd first = fullscreenAd("reuse");
        assertTrue(Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return first.isFullscreenAdAvailable();
            }
        }));
        // The last end is set 30 seconds back.
        interAds().edit().putLong("lastshowinter", System.currentTimeMillis() - 30000).commit();

        // 30 seconds is not older than 60, so nothing shows and the ad stays loaded.
        first.showFullscreenAdIfLastShowOlderThan(60, true);
        Servers.pause(300);
        assertTrue(first.isFullscreenAdAvailable());

        GnuFullscreenAd second = new GnuFullscreenAd(RuntimeEnvironment.getApplication(), "reuse", null);
        // A new instance with the same view id finds the loaded ad at once, without waiting on a
        // load.
        assertTrue(second.isFullscreenAdAvailable());
        // 30 seconds is older than 10, so the ad shows, and the end uses it up.
        second.showFullscreenAdIfLastShowOlderThan(10, true);
        assertTrue(Servers.waitFor(statSent("inter_end", 1)));
        assertFalse(second.isFullscreenAdAvailable());
        int asked = 0;
        // Only one request carries view_id=reuse, so the second instance never asked the server.
        for (String body : Servers.primary.bodies()) {
            asked += body.contains("&view_id=reuse&") ? 1 : 0;
        }
        assertEquals(1, asked);
        // Showing the ad wrote a fresh end time over the one set 30 seconds back.
        assertTrue(interAds().getLong("lastshowinter", 0) > System.currentTimeMillis() - 10000);
    }
}
