/*
 * Starts the main menu activity under Robolectric and checks four things: its buttons, the shared
 * tattoo database, the chosen system gallery path, and the intents that About and Feedback start.
 * Each test builds its own activity. getSystemGalleryPath is static and is called without any
 * activity.
 */
package com.garlerix.TattooCamPro;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private TattooCamProActivity start() {
		return Robolectric.buildActivity(TattooCamProActivity.class).setup().get();
	}

	@Test
	public void startShowsTheEightButtonsLoadsTheDatabaseAndChoosesTheGalleryPath() {
		TattooCamProActivity main = start();
		int[] buttons = { R.id.camMenuButt, R.id.tattooMenuButt, R.id.galMenuButt, R.id.optionMenuButt,
				R.id.feedbackMenuButt, R.id.aboutMenuButt, R.id.editMenuButt, R.id.storeMenuButt };
		for (int id : buttons) {
			ImageButton button = (ImageButton) main.findViewById(id);
			// A button whose image failed to load would have no bitmap width, so each of the eight
			// must carry a drawn picture.
			assertTrue(((BitmapDrawable) button.getDrawable()).getBitmap().getWidth() > 0);
		}
		// The static database field is filled as a side effect of starting the activity.
		assertNotNull(TattooCamProActivity.tattooDatabase);
		// When no DCIM subfolders have been made, the path falls back to DCIM/Camera.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").getPath(), main._sys_gallPath);
	}

	@Test
	public void galleryPathIsTheDcimFolderWithMostPictures() throws Exception {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		new File(dcim, "Few").mkdirs();
		new File(dcim, "Few/a.jpg").createNewFile();
		new File(dcim, "Many").mkdirs();
		new File(dcim, "Many/a.jpg").createNewFile();
		new File(dcim, "Many/b.png").createNewFile();
		new File(dcim, ".thumbnails").mkdirs();
		for (int i = 0; i < 5; i++)
			new File(dcim, ".thumbnails/" + i + ".jpg").createNewFile();
		// Many holds two pictures, one .jpg and one .png, against one in Few. The .thumbnails
		// folder holds five but is still not chosen.
		assertEquals(new File(dcim, "Many").getPath(), TattooCamProActivity.getSystemGalleryPath());
	}

	@Test
	public void aboutOpensTheDialogWhoseLikeStartsThePage() {
		TattooCamProActivity main = start();
		main.findViewById(R.id.aboutMenuButt).performClick();
		// The About dialog is taken as the latest dialog shown.
		About about = (About) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.fb_like).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getData().getHost().endsWith("facebook.com"));
		about.findViewById(R.id.abt_facebooktxt).performClick();
		// The like button and the Facebook text start the same page address.
		assertEquals(page.getData(), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void feedbackOpensTheMarketPage() {
		TattooCamProActivity main = start();
		main.findViewById(R.id.feedbackMenuButt).performClick();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market address must match exactly, package id included.
		assertEquals("https://market.android.com/details?id=com.garlerix.TattooCamPro", market.getDataString());
	}
}
