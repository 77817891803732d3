/*
 * Checks that the static getters of Prefs return what its preference screen sets, and what they
 * return when nothing has been set. The screen and the getters agree on the keys saveInGallery,
 * useOrgFileName, savedPath and userLibPath.
 */
package com.garlerix.TattooCamPro;

import android.content.Context;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	@Test
	public void whatTheScreenSetsIsWhatTheGettersReturn() {
		Prefs screen = Robolectric.buildActivity(Prefs.class).setup().get();
		((CheckBoxPreference) screen.findPreference("saveInGallery")).setChecked(true);
		((CheckBoxPreference) screen.findPreference("useOrgFileName")).setChecked(true);
		((EditTextPreference) screen.findPreference("savedPath")).setText("/sdcard/MyTattoos");
		((EditTextPreference) screen.findPreference("userLibPath")).setText("Designs");

		// The getters take any Context, so the screen activity itself is passed in.
		assertTrue(Prefs.getIsSaveInGal(screen));
		assertTrue(Prefs.getIsUseOrgFName(screen));
		assertEquals("/sdcard/MyTattoos", Prefs.getSavedPath(screen));
		// The library path is stored as the relative "Designs" and comes back resolved under
		// external storage, while the saved path comes back as stored.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Designs").getPath(), Prefs.getUserLibPath(screen));
	}

	@Test
	public void defaultsSaveUnderSdcardAndKeepTheOriginal() {
		// An application context with nothing written yields the defaults.
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(Prefs.getIsSaveInGal(context));
		assertFalse(Prefs.getIsUseOrgFName(context));
		// The callers drop "/sdcard/" and resolve the rest under external storage.
		assertTrue(Prefs.getSavedPath(context).startsWith("/sdcard/"));
		assertTrue(Prefs.getUserLibPath(context).startsWith(Environment.getExternalStorageDirectory().getPath() + "/"));
	}
}
