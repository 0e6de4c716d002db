/*
 * Checks that GnuHttpClient hands its handler the backup server's reply when the primary is down
 * or answers without the requested key; ask() sends one request and waits for the handled reply.
 */
package com.lorbeno.multipl.util;

import static org.junit.Assert.assertEquals;

import com.lorbeno.multipl.Servers;
import com.lorbeno.multipl.bannerAd.GnuAdView;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GnuHttpClientTest {

    /**
     * Runs even after a failed assertion, so no servers are left running after a test.
     */
    @After
    public void stopServers() {
        Servers.stop();
    }

    static String ask() throws Exception {
        // Holds the single expected reply; a second add before the poll would throw.
        final BlockingQueue<String> replies = new ArrayBlockingQueue<String>(1);
        GnuHttpClient client = new GnuHttpClient();
        client.setResponseHandler(new GnuResponseHandler() {
            public void handle(String received) {
                replies.add(received);
            }
        });
        String path = "/getAdCodev4.php";
        client.sendHttpRequest(GnuStringEncoder.getInstance().pop(GnuAdView.ENCODED_BASE_AD_URL) + path,
                "view_id=x", GnuStringEncoder.getInstance().pop(GnuAdView.ENCODED_BACKUP_AD_URL) + path,
                "ad_type");
        // Returns null if nothing arrives within ten seconds, which fails the equality checks.
        return replies.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void backupAnswersWhenThePrimaryIsDownOrItsReplyLacksTheKey() throws Exception {
        Servers.start(null, "ad_type=backup");
        assertEquals("ad_type=backup", ask());
        Servers.stop();

        Servers.start("no ads", "ad_type=backup");
        assertEquals("ad_type=backup", ask());
        // The request body reached the backup exactly as the client was given it.
        assertEquals(Arrays.asList("view_id=x"), Servers.backup.bodies());
    }
}
