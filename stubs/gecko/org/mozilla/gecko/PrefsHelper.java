package org.mozilla.gecko;

import android.util.Log;

/**
 * Stand-in for Gecko's preference helper: it logs each preference it is given.
 */
public class PrefsHelper {

    /**
     * Only logs; Gecko's PrefsHelper hands the value on to the engine, so no preference takes
     * effect here.
     */
    public static void setPref(String name, Object value) {
        Log.d("Gnu", "Gecko pref " + name + "=" + value);
    }
}
