package com.lorbeno.multipl.util;

import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in: the real encoder reveals the strings that the code keeps hidden, and this one decodes
 * nothing. pop hands back what GnuStringEncoder.properties beside it names for the encoded
 * string (this machine's stand-in ad server), else the string unchanged.
 */
public class GnuStringEncoder {

	private static GnuStringEncoder instance;

	private final Properties mSettings = new Properties();

	public static synchronized GnuStringEncoder getInstance() {
		if (instance == null) {
			instance = new GnuStringEncoder();
		}
		return instance;
	}

	private GnuStringEncoder() {
		try {
			// A relative name, so the file must sit in the same package folder as this class.
			InputStream in = GnuStringEncoder.class.getResourceAsStream("GnuStringEncoder.properties");
			// A missing file leaves in null, load then throws, the catch logs it, and pop hands
			// every string back unchanged.
			mSettings.load(in);
			in.close();
		} catch (Exception e) {
			Log.d("Gnu", "no GnuStringEncoder.properties: " + e);
		}
	}

	public String pop(String encoded) {
		// An unmapped string comes back as it was given.
		return mSettings.getProperty(encoded, encoded);
	}
}
