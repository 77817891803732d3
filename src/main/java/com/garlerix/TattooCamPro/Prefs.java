/*
 * Shows the options screen built from R.xml.options and offers static getters that read the same
 * settings from the default shared preferences. Each getter supplies its own fallback for a
 * setting the user never changed. Callers can use the getters without this activity ever being
 * opened.
 */
package com.garlerix.TattooCamPro;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Options screen. The getters read the same keys that res/xml/options.xml gives the settings.
 */
public class Prefs extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.options);
	}

	/** Folder for saved pictures, as "/sdcard/..." that the callers map under external storage. */
	public static String getSavedPath(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("savedPath", "/sdcard/TattooCam");
	}

	/**
	 * Defaults to false, so pictures are not put in the gallery until the user turns this on.
	 */
	public static boolean getIsSaveInGal(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("saveInGallery", false);
	}

	/**
	 * Defaults to false when the user never set the option.
	 */
	public static boolean getIsUseOrgFName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("useOrgFileName", false);
	}

	/** Absolute folder of the user design library, under external storage. */
	public static String getUserLibPath(Context context) {
		// The stored value is relative: the default "TattooCam/UserLib" is placed under the
		// external storage root, not under the app's folder.
		String dir = PreferenceManager.getDefaultSharedPreferences(context).getString("userLibPath", "TattooCam/UserLib");
		return new File(Environment.getExternalStorageDirectory(), dir).getPath();
	}
}
