package com.lorbeno.multipl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameMainTest {

    static ActivityController<GameMain> launch() {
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

        List<String> pages = Servers.logged("GeckoView addBrowser ");
        assertEquals(1, pages.size());
        String page = pages.get(0).substring("GeckoView addBrowser ".length());
        assertTrue(page, page.startsWith("jar:file:") && page.endsWith("!/assets/game.swf"));
        InputStream swf = new URL(page).openStream();
        byte[] signature = new byte[3];
        assertEquals(3, swf.read(signature));
        swf.close();
        assertEquals("FWS", new String(signature, "US-ASCII"));
    }
}
