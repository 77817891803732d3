/*
 * Opens the tattoo gallery activity by class name and checks that the manifest declares it and
 * that all seven tabs exist. It then taps the fourth row of the vine tab, answers yes, picks the
 * Prints folder and decodes the printed sheet.
 */
package com.garlerix.TattooCamPro;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TattooGalleryTest {

	@Test
	public void aDesignOfATabIsPrintedIntoThePickedFolder() {
		new File(Environment.getExternalStorageDirectory(), "Prints").mkdirs();
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.garlerix.TattooCamPro.TattooGallery");
		// resolveActivity returns null unless the manifest declares the activity, so this fails
		// before the build when the declaration is missing.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		TattooGallery gallery = Robolectric.buildActivity(TattooGallery.class, intent).setup().get();
		TabHost tabs = (TabHost) gallery.findViewById(R.id.TabHostGal);
		for (String tab : new String[] { "urban", "Tribal", "Thai", "vine", "Grafity", "Japanese", "User" })
			assertNotNull(shadowOf(tabs).getSpecByTag(tab));

		tabs.setCurrentTabByTag("vine");
		ListView vine = (ListView) gallery.findViewById(R.id.galListVineTat);
		assertEquals(8, vine.getCount());
		// Row index 3 leads to the name TattooCam_Vine_3.jpg, so the file number is the zero-based
		// row.
		Ui.tapRow(vine, 3);
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		Ui.pickFolder(gallery, "Prints");

		Bitmap sheet = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "Prints/TattooCam_Vine_3.jpg").getPath());
		assertEquals(1024, sheet.getWidth());
		assertEquals(768, sheet.getHeight());
		// Only the corner's red is checked, to show a light sheet; the centre must be clearly
		// green, with green more than 40 above red.
		assertTrue(Color.red(sheet.getPixel(3, 3)) > 0xF0);
		int centre = sheet.getPixel(512, 384);
		assertTrue(Color.green(centre) > Color.red(centre) + 40);
	}
}
