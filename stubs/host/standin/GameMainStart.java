package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lorbeno.multipl.GameMain;
import com.lorbeno.multipl.bannerAd.GnuAdView;
import com.lorbeno.multipl.util.GnuStringEncoder;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Android launcher and looper under Robolectric, the host here. With the
 * stand-in ad server on both of the app's addresses, it launches GameMain, runs the main looper
 * until the fullscreen ad has shown, then prints the app's log and what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameMainStart {

    static final String AD_LINES = "ad_type=admob&publisher_id=start-pub&package=com.lorbeno.multipl&delay=1;"
            + "ad_type=google&publisher_id=banner-pub&package=com.lorbeno.multipl";

    @Test
    public void start() throws Exception {
        AdServer primary = new AdServer(port(GnuAdView.ENCODED_BASE_AD_URL), AD_LINES);
        AdServer backup = new AdServer(port(GnuAdView.ENCODED_BACKUP_AD_URL), AD_LINES);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Robolectric.buildActivity(GameMain.class, launch).setup();
            long end = System.currentTimeMillis() + 20000;
            while (!primary.bodies().toString().contains("action=inter_end")
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("--- app log");
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.equals("Gnu")) {
                    System.out.println(item.msg);
                }
            }
            System.out.println("--- the ad server received");
            for (String body : primary.bodies()) {
                System.out.println(body);
            }
        } finally {
            primary.stop();
            backup.stop();
        }
    }

    /** The port of the stand-in server that the app's settings name for a hidden address. */
    public static int port(String encoded) throws Exception {
        return new URL(GnuStringEncoder.getInstance().pop(encoded)).getPort();
    }
}
