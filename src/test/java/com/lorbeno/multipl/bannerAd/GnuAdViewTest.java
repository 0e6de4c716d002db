/*
 * Starts GameMain against a primary server that lists four banner lines, and checks how the top
 * banner walks them: lines with no container are passed over without a stat, a google line with an
 * empty publisher id fails and moves on, and the next google line loads.
 */
package com.lorbeno.multipl.bannerAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorbeno.multipl.GameMainTest;
import com.lorbeno.multipl.Servers;
import com.lorbeno.multipl.util.GnuStat;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GnuAdViewTest {

    @After
    public void stopServers() {
        Servers.stop();
    }

    @Test
    public void bannerSkipsLinesWithoutContainerAndMovesOnAfterAFailedLoad() throws Exception {
        // Only the two google lines should leave stats: the first fails for its empty publisher
        // id, and the one with publisher g loads.
        Servers.start("ad_type=admob&publisher_id=a&package=p;ad_type=medibaad&publisher_id=m&package=p;"
                + "ad_type=google&publisher_id=&package=p;ad_type=google&publisher_id=g&package=p", "no ads");
        GameMainTest.launch();

        assertTrue(Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Servers.stats(GnuStat.action_received_ad).size() == 1;
            }
        }));
        // The banner's requests to the primary carry the view id main_top.
        assertTrue(Servers.primary.bodies().toString().contains("&view_id=main_top&"));
        assertEquals(1, Servers.stats(GnuStat.action_failed_ad).size());
        assertTrue(Servers.stats(GnuStat.action_failed_ad).get(0).startsWith("google,main_top,"));
        assertTrue(Servers.stats(GnuStat.action_received_ad).get(0).startsWith("google,main_top,"));
        // The line with publisher g is loaded only once.
        assertEquals(1, Servers.logged("banner stand-in loads publisher g ").size());
    }
}
