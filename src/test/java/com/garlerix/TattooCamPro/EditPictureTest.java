/*
 * Exercises the picture editor end to end. Helpers write an 800x600 skin-coloured JPEG, open it
 * through the main menu's gallery choice, and pick designs from the chooser. Tests check the saved
 * output and its preview, the hue slider, the eraser, twisting a design, baking a first design in
 * before a second, and keeping an existing output. They also cover photos from the camera app,
 * including after the menu is recreated, media store pictures, and starting without a picture.
 */
package com.garlerix.TattooCamPro;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditPictureTest {

	/**
	 * The editor writes its output here, named after the input with "_edited" added.
	 */
	private final File saveDir = new File(Environment.getExternalStorageDirectory(), "TattooCam");

	@Before
	public void mountStorage() {
		// Every test needs mounted storage to write the photo and save the result.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** An 800x600 skin-coloured photo. */
	static File photo(File file) throws Exception {
		Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		// Its red channel, 0xE0, is what later checks look for wherever no design covers the
		// photo.
		picture.eraseColor(0xFFE0B896);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// JPEG at quality 90 shifts colours slightly, which is why the red checks allow a
		// tolerance of 8.
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	static EditPicture editPicked(File picture) {
		return editPicked(Uri.fromFile(picture));
	}

	/** Main menu -> edit -> Gallery, answered by the host with the picture. */
	static EditPicture editPicked(Uri picture) {
		TattooCamProActivity main = Robolectric.buildActivity(TattooCamProActivity.class).setup().get();
		main.findViewById(R.id.editMenuButt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choiceGal).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Replays the gallery's answer, after which the menu must start EditPicture with the
		// picture.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(EditPicture.class.getName(), edit.getComponent().getClassName());
		return Robolectric.buildActivity(EditPicture.class, edit).setup().get();
	}

	static void pickDesign(EditPicture editor, int group, int design) {
		editor.findViewById(R.id.editPickTatt).performClick();
		Ui.chooseDesign((ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.listTattooPickr), group, design);
	}

	private static boolean isVineGreen(int pixel) {
		// Design 0 of group 5 is recognised by green leading red and blue by more than 40.
		return Color.green(pixel) > Color.red(pixel) + 40 && Color.green(pixel) > Color.blue(pixel) + 40;
	}

	@Test
	public void aPlacedDesignIsSavedOnThePictureAndPreviewed() throws Exception {
		EditPicture editor = editPicked(photo(new File(Environment.getExternalStorageDirectory(), "holiday.jpg")));
		Ui.assertWhollyShown(editor.findViewById(R.id.editPickTatt), editor.findViewById(R.id.editRotate), editor.findViewById(R.id.editHue),
				editor.findViewById(R.id.editEraser), editor.findViewById(R.id.editOkButt));
		pickDesign(editor, 5, 0);
		// The 128 px design lies at the top left; dragging moves its centre to (164, 124).
		Ui.drag(editor.findViewById(R.id.editTattoo), 64, 64, 164, 124);
		editor.findViewById(R.id.editRotate).performClick();
		// OK saves the picture, starts the preview and closes the editor.
		editor.findViewById(R.id.editOkButt).performClick();

		// The picture is shown 0.8 times its decoded 400x300 size; the output is 960x720.
		Bitmap out = BitmapFactory.decodeFile(new File(saveDir, "holiday_edited.jpg").getPath());
		assertEquals(720, Math.min(out.getWidth(), out.getHeight()));
		// Displayed height is 300 * 0.8 = 240 and the output height is 720, a factor of 3. The
		// design centre at (164, 124) on screen therefore lands at (492, 372) in the output.
		assertTrue(isVineGreen(out.getPixel(164 * 3, 124 * 3)));
		// The top right corner is far from the design and keeps the photo's red near 0xE0.
		assertEquals(0xE0, Color.red(out.getPixel(900, 60)), 8);
		Intent preview = shadowOf(editor).getNextStartedActivity();
		assertEquals(new File(saveDir, "holiday_edited.jpg").getPath(), preview.getStringExtra("img_path"));
		assertTrue(editor.isFinishing());
		// The preview screen must decode a non-empty bitmap from the saved path.
		PicPreview shown = Robolectric.buildActivity(PicPreview.class, preview).setup().get();
		assertTrue(((BitmapDrawable) ((ImageView) shown.findViewById(R.id.pic_preview)).getDrawable()).getBitmap().getWidth() > 0);
	}

	@Test
	public void theHueSliderRecoloursTheDesignAndZeroRestoresIt() throws Exception {
		EditPicture editor = editPicked(photo(new File(Environment.getExternalStorageDirectory(), "hand.jpg")));
		pickDesign(editor, 5, 0);
		editor.findViewById(R.id.editHue).performClick();
		// The hue control opens in a popup window, so its SeekBar is found through the latest
		// popup.
		SeekBar hue = (SeekBar) shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.hueSB);
		ImageView tattoo = (ImageView) editor.findViewById(R.id.editTattoo);
		// Progress 33 turns the green design toward blue.
		hue.setProgress(33);
		int turned = ((BitmapDrawable) tattoo.getDrawable()).getBitmap().getPixel(64, 64);
		assertTrue(Color.blue(turned) > Color.green(turned) + 40);
		// Going back to 0 must restore the original green, so the slider sets the turn rather than
		// adding to what came before.
		hue.setProgress(0);
		assertTrue(isVineGreen(((BitmapDrawable) tattoo.getDrawable()).getBitmap().getPixel(64, 64)));
	}

	@Test
	public void theEraserClearsTheDesignWhereItIsDragged() throws Exception {
		EditPicture editor = editPicked(photo(new File(Environment.getExternalStorageDirectory(), "arm.jpg")));
		ImageButton eraser = (ImageButton) editor.findViewById(R.id.editEraser);
		// On and off before any design is placed, too.
		eraser.performClick();
		eraser.performClick();
		pickDesign(editor, 5, 0);
		eraser.performClick();
		assertEquals(R.drawable.eraser_mini_on, shadowOf(eraser.getDrawable()).getCreatedFromResId());
		// Erases along row 64 from x 20 to 108 while row 30 is left untouched.
		Ui.drag(editor.findViewById(R.id.editTattoo), 20, 64, 108, 64);
		eraser.performClick();
		assertEquals(R.drawable.eraser_mini_off, shadowOf(eraser.getDrawable()).getCreatedFromResId());
		editor.findViewById(R.id.editOkButt).performClick();

		Bitmap out = BitmapFactory.decodeFile(new File(saveDir, "arm_edited.jpg").getPath());
		// Times 3 for the output scale: the untouched part at (192, 90) is still green.
		assertTrue(isVineGreen(out.getPixel(64 * 3, 30 * 3)));
		// The erased centre at (192, 192) shows the photo through.
		assertEquals(0xE0, Color.red(out.getPixel(64 * 3, 64 * 3)), 8);
	}

	@Test
	public void aTwistThroughUprightTurnsTheDesignByTheTwist() throws Exception {
		EditPicture editor = editPicked(photo(new File(Environment.getExternalStorageDirectory(), "wrist.jpg")));
		pickDesign(editor, 5, 0);
		ImageView tattoo = (ImageView) editor.findViewById(R.id.editTattoo);
		// The design's rotation after the twist must be -20 degrees, within half a degree.
		Ui.twist(tattoo, 80, 100);
		assertEquals(-20, Ui.turn(tattoo), 0.5);
	}

	@Test
	public void aSecondDesignFirstBakesTheFirstIntoThePicture() throws Exception {
		EditPicture editor = editPicked(photo(new File(Environment.getExternalStorageDirectory(), "leg.jpg")));
		pickDesign(editor, 5, 0);
		editor.findViewById(R.id.editPickTatt).performClick();
		// Picking again while a design is placed asks first. The positive answer draws the first
		// design into the picture.
		assertEquals("Save changes before add new?", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		Ui.chooseDesign((ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.listTattooPickr), 1, 0);

		Bitmap picture = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.editPicture)).getDrawable()).getBitmap();
		// The first design is now part of the picture bitmap, and the overlay holds the new red
		// design from group 1.
		assertTrue(isVineGreen(picture.getPixel(64, 64)));
		int tattoo = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.editTattoo)).getDrawable()).getBitmap().getPixel(64, 64);
		assertTrue("the Japanese red", Color.red(tattoo) > 0xB0 && Color.green(tattoo) < 0x60);
	}

	@Test
	public void anExistingOutputCanBeKeptBySavingACopy() throws Exception {
		// An output with the target name already exists, so saving runs into the name clash.
		photo(new File(saveDir, "back_edited.jpg"));
		EditPicture editor = editPicked(photo(new File(Environment.getExternalStorageDirectory(), "back.jpg")));
		editor.findViewById(R.id.editOkButt).performClick();
		// The neutral answer writes a "_copy" file and leaves the old 800-wide output unchanged.
		Ui.answer(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(new File(saveDir, "back_edited_copy.jpg").exists());
		assertEquals(800, BitmapFactory.decodeFile(new File(saveDir, "back_edited.jpg").getPath()).getWidth());
	}

	@Test
	public void aPhotoJustTakenIsOpenedInTheEditor() throws Exception {
		TattooCamProActivity main = Robolectric.buildActivity(TattooCamProActivity.class).setup().get();
		main.findViewById(R.id.editMenuButt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choiceCam).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// The camera app is asked to write to EXTRA_OUTPUT. The test writes the photo there itself
		// and answers with null data, so the menu must use the URI it handed out.
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(new File(output.getPath()));
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(output, shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void aPhotoReturnedToARecreatedMenuIsOpenedOrReportedMissing() throws Exception {
		ActivityController<TattooCamProActivity> menu = Robolectric.buildActivity(TattooCamProActivity.class).setup();
		menu.get().findViewById(R.id.editMenuButt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choiceCam).performClick();
		// The request code is kept so the answer can go to the recreated menu.
		int request = shadowOf(menu.get()).getNextStartedActivityForResult().requestCode;
		// The menu is made anew while the camera app runs, which then says where the photo is.
		TattooCamProActivity main = menu.recreate().get();
		File shot = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/shot.jpg");
		// The first answer names a file that doesn't exist yet and must produce the error toast.
		// After the photo is written, the same answer opens the editor.
		main.onActivityResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		assertEquals("Error occurred! Failed to load data from " + shot.getPath(), ShadowToast.getTextOfLatestToast());
		photo(shot);
		main.onActivityResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		assertEquals(Uri.fromFile(shot), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void aPictureServedByTheMediaStoreIsOpenedFromItsFile() throws Exception {
		ContentResolver store = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues beach = new ContentValues();
		beach.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
		// Inserting a row makes the media store give it a DATA path, where the test then writes
		// the photo.
		Uri media = store.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), beach);
		Cursor row = store.query(media, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		photo(new File(row.getString(0)));
		EditPicture editor = editPicked(media);
		// The editor must decode the file behind the content URI: the 800-wide photo is shown
		// decoded at 400 wide.
		assertEquals(400, ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.editPicture)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void withoutAPictureTheEditorSaysSoAndCloses() {
		// Started with no picture in the intent, the editor must toast and finish.
		EditPicture editor = Robolectric.buildActivity(EditPicture.class).setup().get();
		assertEquals("Did not select a picture to edit!", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
	}
}
