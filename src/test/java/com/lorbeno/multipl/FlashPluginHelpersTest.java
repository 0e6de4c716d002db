/*
 * Checks, under Robolectric, the small helpers the app offers a plug-in: raw config files opened
 * by fixed name, a main-looper timer that calls back with an id and a cookie, an accelerometer
 * scaled to g that follows display rotation, a file chooser that blocks its caller until a
 * broadcast answers, and an iterator over a connection's response headers. Every test uses the one
 * application from RuntimeEnvironment. The header test starts the ad servers, and the After method
 * stops them so each test begins with none running.
 */
package com.lorbeno.multipl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lorbeno.multipl.bannerAd.GnuAdView;
import com.lorbeno.multipl.util.GnuStringEncoder;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import standin.ShadowTimeoutHandler;

/** The plug-in's part is played by each test. */
@RunWith(RobolectricTestRunner.class)
public class FlashPluginHelpersTest {

    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServers() {
        // This does no harm in tests that started no servers, since stop skips null servers and
        // then clears both fields.
        Servers.stop();
    }

    @Test
    public void rawConfigResourcesOpensTheFixedConfigNamesOnly() throws Exception {
        AssetFileDescriptor mmCfg = RawConfigResources.GetAssetFileDescriptor(app, "mm.cfg");
        // The buffer is sized from the descriptor's length, so the single read below must return
        // the whole file; a short read fails the count check before the content is compared.
        byte[] content = new byte[(int) mmCfg.getLength()];
        InputStream in = mmCfg.createInputStream();
        assertEquals(content.length, in.read(content));
        in.close();
        assertEquals("MaxWarnings=0\n", new String(content, "US-ASCII"));

        // Names one letter or one separator away from the fixed name give null, so the lookup
        // matches names exactly.
        assertNull(RawConfigResources.GetAssetFileDescriptor(app, "mms.cfg"));
        assertNull(RawConfigResources.GetAssetFileDescriptor(app, "mm_cfg"));
    }

    @Test
    @Config(shadows = ShadowTimeoutHandler.class, instrumentedPackages = "com.lorbeno.multipl")
    public void timeoutHandlerHandsIdAndCookieBackAfterTheInterval() {
        // calls is a static list on the shadow, so it is emptied first; entries left by another
        // test would shift the indices read below.
        ShadowTimeoutHandler.calls.clear();
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        TimeoutHandler.init();

        TimeoutHandler.registerCallback(500, 7, 11);
        // At 499 ms of the 500 ms interval nothing has fired, and one more millisecond fires it:
        // the delay runs from registration with no slack either way.
        mainLooper.idleFor(Duration.ofMillis(499));
        assertTrue(ShadowTimeoutHandler.calls.isEmpty());
        mainLooper.idleFor(Duration.ofMillis(1));
        assertEquals(1, ShadowTimeoutHandler.calls.size());
        // The recorded call carries the id 7 and the cookie 11, in the order they were registered.
        assertEquals(Arrays.asList(7, 11), Arrays.asList(ShadowTimeoutHandler.calls.get(0)[0],
                ShadowTimeoutHandler.calls.get(0)[1]));

        // A zero interval still waits for the looper to run its due work, and lands as the second
        // recorded call.
        TimeoutHandler.registerCallback(0, 8, 12);
        mainLooper.idle();
        assertEquals(Arrays.asList(8, 12), Arrays.asList(ShadowTimeoutHandler.calls.get(1)[0],
                ShadowTimeoutHandler.calls.get(1)[1]));
    }

    @Test
    public void accelerometerGivesGAndSwapsXAndYWhenRotated() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added to the shadow manager before Accelerometer is built, so the new
        // object finds an accelerometer to listen to.
        shadowOf(sensors).addSensor(sensor);
        Accelerometer accelerometer = new Accelerometer(app);
        // Raw readings are in m/s²; dividing by 9.81 turns 9.81, 4.905 and -9.81 into 1, 0.5 and
        // -1.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] { 9.81f, 4.905f, -9.81f }).build());

        assertEquals(1f, accelerometer.getX(), 1e-6);
        assertEquals(0.5f, accelerometer.getY(), 1e-6);
        assertEquals(-1f, accelerometer.getZ(), 1e-6);

        Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // At ROTATION_90 the readings become x = -y and y = x, so (1, 0.5) turns into (-0.5, 1); z
        // is not checked again.
        shadowOf(display).setRotation(Surface.ROTATION_90);
        assertEquals(-0.5f, accelerometer.getX(), 1e-6);
        assertEquals(1f, accelerometer.getY(), 1e-6);

        // Dropped by its owner, it stops listening.
        accelerometer = null;
        // Collection and finalization are not on demand, so both are forced up to 50 times until
        // the listener list is empty; the assert then shows the dropped accelerometer took its
        // listener off.
        for (int tries = 0; tries < 50 && !shadowOf(sensors).getListeners().isEmpty(); tries++) {
            System.gc();
            System.runFinalization();
        }
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** Runs show() on a thread of its own, as the plug-in does, and answers with result. */
    FileChooserStub choose(final boolean save, Intent result) throws Exception {
        // The swf filter added here has to come back as the filterlist extra of the chooser
        // intent.
        final FileChooserStub chooser = new FileChooserStub();
        chooser.addFilter("swf");
        // show blocks until a result arrives, so it runs on its own thread while the test thread
        // answers as the chooser activity would.
        Thread plugin = new Thread(new Runnable() {
            public void run() {
                try {
                    chooser.show(app, "/sdcard", save, true);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        plugin.start();
        Intent chooserIntent = null;
        // Polls every 10 ms, for up to about ten seconds, until both the started activity and a
        // registered receiver are seen; waiting on the intent alone could broadcast before anyone
        // listens.
        for (int waited = 0; waited < 1000
                && (chooserIntent == null || shadowOf(app).getRegisteredReceivers().isEmpty()); waited++) {
            Thread.sleep(10);
            if (chooserIntent == null) {
                chooserIntent = shadowOf(app).getNextStartedActivity();
            }
        }
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
        assertTrue(chooserIntent.hasCategory("FlashExpandableFileChooser"));
        assertEquals("/sdcard", chooserIntent.getStringExtra("defaultpath"));
        // The default is the opposite of save, so a missing extra fails the check instead of
        // passing by chance.
        assertEquals(save, chooserIntent.getBooleanExtra("save", !save));
        assertTrue(chooserIntent.getBooleanExtra("multipleselections", false));
        assertEquals(Arrays.asList("swf"), chooserIntent.getStringArrayListExtra("filterlist"));
        // The plug-in thread is still blocked, since show has not returned before any answer.
        assertTrue(plugin.isAlive());

        // The receiver runs on the main looper, so idle() delivers the broadcast that frees the
        // plug-in thread; join waits at most five seconds.
        app.sendBroadcast(result);
        shadowOf(Looper.getMainLooper()).idle();
        plugin.join(5000);
        assertFalse(plugin.isAlive());
        return chooser;
    }

    @Test
    public void fileChooserBlocksUntilTheChoiceComesBack() throws Exception {
        ArrayList<String> files = new ArrayList<String>(Arrays.asList("/sdcard/a.swf", "/sdcard/b.swf"));
        FileChooserStub chosen = choose(false, new Intent("FlashFileChooserIntentReceiver")
                .putStringArrayListExtra("filenames", files).putExtra("cancel", false));
        assertFalse(chosen.userCancelled());
        assertEquals(2, chosen.getNumFilenames());
        assertEquals("/sdcard/b.swf", chosen.getFilename(1));
        // An index past the last file gives null rather than an exception.
        assertNull(chosen.getFilename(2));

        // A cancel answer carries no filenames.
        FileChooserStub cancelled = choose(true, new Intent("FlashFileChooserIntentReceiver")
                .putExtra("cancel", true));
        assertTrue(cancelled.userCancelled());
    }

    @Test
    public void headerIteratorWalksEveryFieldOfAConnection() throws Exception {
        // The primary answers ad_type=admob; only its reply headers are walked here.
        Servers.start("ad_type=admob", "no ads");
        URLConnection connection = new URL(
                GnuStringEncoder.getInstance().pop(GnuAdView.ENCODED_BASE_AD_URL) + "/").openConnection();
        HttpResponseHeaderIterator fields = new HttpResponseHeaderIterator(connection);
        List<String> keys = new ArrayList<String>();
        String status = null;
        String cacheControl = null;
        String length = null;
        while (fields.next()) {
            // String.valueOf records the status line's null key as "null", so every field adds one
            // entry to the count.
            keys.add(String.valueOf(fields.key()));
            if (fields.key() == null) {
                status = fields.value();
            } else if (fields.key().equalsIgnoreCase("Cache-Control")) {
                cacheControl = fields.value();
            } else if (fields.key().equalsIgnoreCase("Content-Length")) {
                length = fields.value();
            }
        }
        // Each header field is visited exactly once, the status line included, so the count equals
        // the connection's own field map.
        assertEquals(connection.getHeaderFields().size(), keys.size());
        assertEquals("HTTP/1.1 200 OK", status);
        // The body "ad_type=admob" is 13 bytes long.
        assertEquals("13", length);
        // The Cache-Control values are compared as a set, so the order they are joined in does not
        // matter.
        assertEquals(new HashSet<String>(Arrays.asList("no-cache", "no-store")),
                new HashSet<String>(Arrays.asList(cacheControl.split(", "))));
    }
}
