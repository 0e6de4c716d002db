package org.mozilla.gecko;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

/**
 * Stand-in for Gecko's GeckoView: no registry here serves this renderer, so it renders nothing.
 * It calls the chrome delegate's onReady once the view runs, and logs the pages, keys, pauses
 * and resumes that reach it.
 */
public class GeckoView extends View {

    public GeckoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChromeDelegate(final GeckoViewChrome chrome) {
        post(new Runnable() {
            @Override
            public void run() {
                chrome.onReady(GeckoView.this);
            }
        });
    }

    public void addBrowser(String url) {
        Log.d("Gnu", "GeckoView addBrowser " + url);
    }

    public void onPause() {
        Log.d("Gnu", "GeckoView onPause");
    }

    public void onResume() {
        Log.d("Gnu", "GeckoView onResume");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("Gnu", "GeckoView key action=" + event.getAction() + " code=" + event.getKeyCode());
        return true;
    }
}
