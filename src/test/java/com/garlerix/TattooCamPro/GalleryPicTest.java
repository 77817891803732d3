/*
 * Drives the saved-pictures gallery under Robolectric. The picture method writes one-colour JPEGs
 * into the TattooCam folder under external storage, and openGallery reaches GalleryPic the way the
 * main menu does. The helpers shownColor, thumbColor and share then read back what the screen and
 * the share intent hold. The first test browses, shares, hides and restores the controls, then
 * deletes pictures until the gallery finishes. The second checks that Share and Delete do nothing
 * when the folder is empty. Every colour read sets its alpha byte, so a pixel decoded from a JPEG
 * can be compared with an opaque colour.
 */
package com.garlerix.TattooCamPro;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryPicTest {

	private final File saveDir = new File(Environment.getExternalStorageDirectory(), "TattooCam");

	/**
	 * Writes a 64x48 bitmap of the single given colour as a JPEG at quality 95 under the given
	 * name; the name is used as is, so notes.txt gets JPEG bytes behind a non-image extension.
	 */
	private void picture(String name, int color) throws Exception {
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		// The result of mkdirs is ignored, so calling this again when the folder already exists
		// goes straight on to writing the file.
		saveDir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(saveDir, name));
		picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
	}

	/** Main menu -> gallery. */
	private static ActivityController<GalleryPic> openGallery() {
		// Clicking the menu button only records the intent on the main activity's shadow; the
		// gallery is then built from that same intent, so it gets whatever extras the menu put in.
		TattooCamProActivity main = Robolectric.buildActivity(TattooCamProActivity.class).setup().get();
		main.findViewById(R.id.galMenuButt).performClick();
		return Robolectric.buildActivity(GalleryPic.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	private static int shownColor(GalleryPic gallery) {
		// Samples the large picture at pixel (30, 20) and ORs in a full alpha byte.
		return ((BitmapDrawable) ((ImageView) gallery.findViewById(R.id.galleryBG)).getDrawable()).getBitmap().getPixel(30, 20) | 0xFF000000;
	}

	private static int thumbColor(Gallery strip, int position) {
		// Asks the adapter for a fresh row view, passing no recycled view, and samples its
		// thumbnail at pixel (10, 10).
		return ((BitmapDrawable) ((ImageView) strip.getAdapter().getView(position, null, strip)).getDrawable()).getBitmap().getPixel(10, 10) | 0xFF000000;
	}

	/** Taps Share and returns the path of the picture it hands on. */
	private static String share(GalleryPic gallery) {
		gallery.findViewById(R.id.galMenuShare).performClick();
		// The started activity is a chooser, so the ACTION_SEND intent is read from its
		// EXTRA_INTENT extra, and the picture's file path from that intent's stream URI.
		Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		return ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
	}

	@Test
	public void browseShareAndDeleteTheSavedPictures() throws Exception {
		picture("a.jpg", 0xFFFF0000);
		picture("b.jpg", 0xFF00FF00);
		picture("c.jpg", 0xFF0000FF);
		picture("notes.txt", 0xFF000000);
		ActivityController<GalleryPic> controller = openGallery();
		GalleryPic gallery = controller.get();
		Gallery strip = (Gallery) gallery.findViewById(R.id.gallery);
		// Three rows, not four: notes.txt is left out even though it holds JPEG data.
		assertEquals(3, strip.getAdapter().getCount());
		// With a delta argument the ints widen to doubles, so the two packed colours may differ by
		// up to 0x101010 as plain numbers.
		assertEquals(thumbColor(strip, 0), shownColor(gallery), 0x101010);

		Ui.tapRow(strip, 2);
		// Positions count from zero but the toast counts from one, so row 2 of 3 shows "[3/3]".
		assertEquals("[3/3]", ShadowToast.getTextOfLatestToast());
		int third = thumbColor(strip, 2);
		assertEquals(third, shownColor(gallery), 0x101010);

		File shared = new File(share(gallery));

		// No touch for ten ticks hides the strip and menu; a tap on the picture brings them back.
		Handler ticks = ReflectionHelpers.getField(gallery, "_threadHandler");
		for (int i = 0; i < 10; i++)
			ticks.sendEmptyMessage(0);
		Ui.idle();
		assertEquals(View.GONE, strip.getVisibility());
		gallery.findViewById(R.id.galleryBG).performClick();
		assertEquals(View.VISIBLE, strip.getVisibility());

		gallery.findViewById(R.id.galMenuDel).performClick();
		assertEquals("Confirm delete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		// The path that Share handed on is the file that Delete removed, so share also serves to
		// learn which file is shown.
		assertFalse(shared.exists());
		assertEquals(2, strip.getAdapter().getCount());
		// After the third of three is deleted, the gallery shows what is now position 1, the last
		// row left.
		assertEquals(thumbColor(strip, 1), shownColor(gallery), 0x101010);

		// A second delete asks about the picture now shown, the one that Confirm deletes.
		Ui.tapRow(strip, 0);
		String shown = share(gallery);
		gallery.findViewById(R.id.galMenuDel).performClick();
		assertEquals("Are you sure want to delete " + shown + " ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(shown).exists());

		gallery.findViewById(R.id.galMenuDel).performClick();
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		// Only .jpg names are counted, because notes.txt stays in the folder.
		assertEquals(0, saveDir.list((dir, name) -> name.endsWith(".jpg")).length);
		// Deleting the last picture finishes the activity, so the controller is wound down by hand
		// before a new gallery is opened.
		assertTrue(gallery.isFinishing());
		controller.pause().stop().destroy();

		// Back in the main menu, the gallery opens and draws again.
		controller = openGallery();
		Ui.draw(controller.get().getWindow().getDecorView());
		controller.pause();
	}

	@Test
	public void withNoPicturesShareAndDeleteDoNothing() {
		ActivityController<GalleryPic> controller = openGallery();
		GalleryPic gallery = controller.get();
		gallery.findViewById(R.id.galMenuShare).performClick();
		gallery.findViewById(R.id.galMenuDel).performClick();
		// With no picture shown, Share starts no chooser and Delete opens no confirm dialog.
		assertNull(shadowOf(gallery).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		controller.pause();
	}
}
