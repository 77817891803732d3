/*
 * Robolectric tests of adding a user design from a picture. The main menu opens the tattoo
 * chooser, and its group 6, child 0 entry asks for a file through a chooser that wraps an
 * ACTION_GET_CONTENT intent. The test answers that request itself with a file Uri. The picture
 * test then touches the background in the dialog, clears that colour, saves, and checks both the
 * saved PNG and the chooser. The other test gives an empty text file and expects a toast instead
 * of the dialog.
 */
package com.garlerix.TattooCamPro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserLibraryTest {

	/** A white picture with a red square in its middle. */
	static File redSquarePicture(File file) throws Exception {
		// The clip confines the second drawColor to the 80x80 square from (60,60) to (140,140), so
		// pixel (5,5) stays white and (100,100) is red; the first test checks both points.
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.WHITE);
		canvas.clipRect(60, 60, 140, 140);
		canvas.drawColor(Color.RED);
		// Parent folders must exist or the FileOutputStream constructor throws
		// FileNotFoundException.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the red square keeps exactly Color.RED, which the later equality
		// check needs; the quality argument has no effect for PNG.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Every call clicks the menu button again and returns the list of the newest dialog, so a
	 * later call sees the library as it is at that moment.
	 */
	private static ExpandableListView openChooser(TattooCamProActivity main) {
		main.findViewById(R.id.tattooMenuButt).performClick();
		return (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.listTattooPickr);
	}

	/** Main menu -> tattoo -> USER ADDED DESIGNS -> add, answered by the host with file. */
	private static TattooCamProActivity addFrom(File file) {
		TattooCamProActivity main = Robolectric.buildActivity(TattooCamProActivity.class).setup().get();
		Ui.chooseDesign(openChooser(main), 6, 0);
		// The started intent is a wrapper; the GET_CONTENT request it carries is read back from
		// its EXTRA_INTENT extra.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// Delivers RESULT_OK with the file's Uri to the activity, matched to the request it
		// started.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Ui.idle();
		return main;
	}

	@Test
	public void aDesignMadeFromAPictureLosesTheTouchedColourAndJoinsTheLibrary() throws Exception {
		TattooCamProActivity main = addFrom(redSquarePicture(new File(Environment.getExternalStorageDirectory(), "arm.png")));
		// The cast throws ClassCastException if the newest dialog is anything other than
		// AddNewUsrLibDialog.
		AddNewUsrLibDialog dialog = (AddNewUsrLibDialog) ShadowDialog.getLatestDialog();
		// The touch at (10,10) is expected to hit the white border rather than the red square:
		// afterwards pixel (5,5) must be transparent while (100,100) stays red.
		dialog.findViewById(R.id.usrNewLibImg).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		dialog.findViewById(R.id.usrClrPxlButt).performClick();
		((CheckBox) dialog.findViewById(R.id.usrSaveChkBox)).setChecked(true);
		dialog.findViewById(R.id.usrLibOKButt).performClick();
		assertFalse(dialog.isShowing());

		// The saved design keeps the picked file's name, arm.png.
		Bitmap design = BitmapFactory.decodeFile(Prefs.getUserLibPath(main) + "/arm.png");
		assertEquals(0, Color.alpha(design.getPixel(5, 5)));
		assertEquals(Color.RED, design.getPixel(100, 100));
		// A fresh chooser is opened, so the child count reflects the library after the save.
		assertEquals(2, openChooser(main).getExpandableListAdapter().getChildrenCount(6));
	}

	@Test
	public void aFileThatIsNoPictureIsReportedWithoutADialog() throws Exception {
		File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		// An empty file cannot be decoded as a bitmap, which leads to the failure path.
		new FileOutputStream(notes).close();
		TattooCamProActivity main = addFrom(notes);
		// The message must match exactly, including the space before the colon.
		assertEquals("Failed to decode :" + notes.getPath(), ShadowToast.getTextOfLatestToast());
		// Passes when no AddNewUsrLibDialog was created, or when one exists but is not showing.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AddNewUsrLibDialog && ShadowDialog.getLatestDialog().isShowing());
	}
}
