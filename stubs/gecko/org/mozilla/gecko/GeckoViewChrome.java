package org.mozilla.gecko;

/**
 * Stand-in for Gecko's chrome delegate: GeckoView calls onReady once it runs.
 */
public class GeckoViewChrome {

    public void onReady(GeckoView view) {
    }
}
