package com.lorbeno.multipl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorbeno.multipl.bannerAd.GnuAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLog;

import standin.AdServer;
import standin.GameMainStart;

/** The stand-in ad server on the app's primary and backup addresses, and waiting on the app. */
public final class Servers {

    public static AdServer primary;
    public static AdServer backup;

    public static void start(String primaryLines, String backupLines) throws Exception {
        // A null primaryLines leaves nothing listening on the primary address, so requests go on
        // to the backup.
        primary = primaryLines == null ? null
                : new AdServer(GameMainStart.port(GnuAdView.ENCODED_BASE_AD_URL), primaryLines);
        // Each port is taken from the app's own encoded address, so both servers answer where the
        // app posts.
        backup = new AdServer(GameMainStart.port(GnuAdView.ENCODED_BACKUP_AD_URL), backupLines);
    }

    public static void stop() {
        if (primary != null) {
            primary.stop();
        }
        if (backup != null) {
            backup.stop();
        }
        // Cleared so a later test cannot read the bodies of a stopped server.
        primary = null;
        backup = null;
    }

    /** The remarks of the stats with this action that the primary server received, in order. */
    public static List<String> stats(String action) {
        List<String> remarks = new ArrayList<String>();
        for (String body : primary.bodies()) {
            // The trailing & keeps one action from matching another that merely starts with it,
            // such as "received" and "received_ad".
            if (body.startsWith("action=" + action + "&")) {
                // The remark starts 8 characters after "&remark=" begins and ends at "&game_id=":
                // "action=launch&remark=&game_id=..." gives "".
                remarks.add(body.substring(body.indexOf("&remark=") + 8, body.indexOf("&game_id=")));
            }
        }
        return remarks;
    }

    /** The app's log lines that start with prefix. */
    public static List<String> logged(String prefix) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(prefix)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /** Runs the main looper until done answers true, for at most ten seconds. */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        // Gives up after ten seconds and returns false.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Idling the main looper between checks lets replies and callbacks that were posted
            // back to it run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * Like waitFor, but it always runs for the full time and checks no condition.
     */
    public static void pause(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
