/*
 * Drives the camera screen end to end under Robolectric in landscape. Tests open the screen from
 * the main menu and fire the preview surface's creation by hand. They then check the controls and
 * the saved shot, the error dialog when the camera can't open, the shutter without storage,
 * turning a new user design, and the parsing of camera parameter strings. The error test sets a
 * system property, which is cleared after every test.
 */
package com.garlerix.TattooCamPro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CameraTest {

	@Before
	public void mountStorage() {
		// Each test starts with storage mounted. The storage test unmounts it itself later.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void plugTheCameraBackIn() {
		// Removes the property the error test sets, so later tests get a working camera again.
		System.clearProperty("standin.camera.frame");
	}

	/** Main menu -> camera; then the host creates the preview's surface. */
	private static mycam openCamera() {
		TattooCamProActivity main = Robolectric.buildActivity(TattooCamProActivity.class).setup().get();
		main.findViewById(R.id.camMenuButt).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The camera activity is built from the intent the menu started, so it gets the same
		// extras a real start would.
		mycam cam = Robolectric.buildActivity(mycam.class, intent).setup().get();
		Preview preview = (Preview) ((ViewGroup) cam.findViewById(R.id.cam_preview)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
		// Loops over a copy of the callback list, so a callback that adds or removes callbacks
		// cannot disturb the loop. Preview.surfaceCreated opens the camera here.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
		// Lets work posted to the UI thread run before the screen is inspected.
		Ui.idle();
		return cam;
	}

	private static int icon(mycam cam, int button) {
		// Gives the resource id the button's drawable was made from, so icons are compared by id.
		return shadowOf(((ImageButton) cam.findViewById(button)).getDrawable()).getCreatedFromResId();
	}

	private static float designScale(mycam cam) {
		float[] values = new float[9];
		((ImageView) cam.findViewById(R.id.tattooEditPic)).getImageMatrix().getValues(values);
		// The x scale of the design's image matrix, which the zoom buttons multiply.
		return values[android.graphics.Matrix.MSCALE_X];
	}

	@Test
	public void theShutterSavesTheFrameWithTheChosenDesignOverIt() throws Exception {
		// Writes a picture into the user library before the camera opens, so that group 6 lists
		// it.
		UserLibraryTest.redSquarePicture(new File(Prefs.getUserLibPath(RuntimeEnvironment.getApplication()), "square.png"));
		mycam cam = openCamera();
		// Every control, including the text views for size and ISO, must fit wholly on the
		// landscape screen.
		for (int control : new int[] { R.id.flash_butt, R.id.wb_butt, R.id.af_butt, R.id.meter_butt, R.id.quality_butt, R.id.iso_text, R.id.txt_size,
				R.id.sound_butt, R.id.tattpick_butt, R.id.rotate_butt, R.id.zoomin_butt, R.id.zoomout_butt, R.id.mirror_butt,
				R.id.transparent_butt, R.id.hue_butt, R.id.eraser_butt, R.id.shutter })
			Ui.assertWhollyShown(cam.findViewById(control));
		Bitmap u1 = ((BitmapDrawable) ((ImageView) cam.findViewById(R.id.tattooEditPic)).getDrawable()).getBitmap();
		assertTrue(Color.blue(u1.getPixel(64, 64)) > 0x90);
		assertEquals("1600x1200", ((TextView) cam.findViewById(R.id.txt_size)).getText().toString());
		assertEquals(R.drawable.flash_auto, icon(cam, R.id.flash_butt));
		cam.findViewById(R.id.flash_butt).performClick();
		assertEquals(R.drawable.flash_off, icon(cam, R.id.flash_butt));
		assertEquals(R.drawable.meter_avg, icon(cam, R.id.meter_butt));
		cam.findViewById(R.id.meter_butt).performClick();
		assertEquals(R.drawable.meter_cen, icon(cam, R.id.meter_butt));
		TextView size = (TextView) cam.findViewById(R.id.txt_size);
		size.performClick();
		assertEquals("1280x720", size.getText().toString());
		TextView iso = (TextView) cam.findViewById(R.id.iso_text);
		assertEquals("auto", iso.getText().toString());
		iso.performClick();
		assertEquals("100", iso.getText().toString());
		// Zoom in multiplies the scale by 1.05 and zoom out by 0.95, each relative to the current
		// scale. In then out ends at about 0.9975 of the start, not back at the start.
		float scale = designScale(cam);
		cam.findViewById(R.id.zoomin_butt).performClick();
		assertEquals(scale * 1.05f, designScale(cam), 1e-4f);
		cam.findViewById(R.id.zoomout_butt).performClick();
		assertEquals(scale * 1.05f * 0.95f, designScale(cam), 1e-4f);

		cam.findViewById(R.id.tattpick_butt).performClick();
		// Picks the library picture written above, whose red square is checked in the saved shot.
		Ui.chooseDesign((ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.listTattooPickr), 6, 1);
		cam.findViewById(R.id.shutter).performClick();
		Ui.idle();

		// The shot is saved under TattooCam on external storage as IMG_ followed by eight and six
		// digits.
		File[] shots = new File(Environment.getExternalStorageDirectory(), "TattooCam").listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		Bitmap shot = BitmapFactory.decodeFile(shots[0].getPath());
		assertEquals(1280, shot.getWidth());
		// The size 1280x720 follows from the size tap made earlier.
		assertEquals(720, shot.getHeight());
		// The user design's red square, at the screen's top left, is stretched by 1280/470 and 720/320.
		int design = shot.getPixel(100 * 1280 / 470, 100 * 720 / 320);
		assertTrue(Color.red(design) > 0xD0 && Color.green(design) < 0x40);
		// A point far from the design must still be strongly red.
		assertTrue(Color.red(shot.getPixel(1200, 650)) > 0xB0);
		// After saving, the camera starts the next screen with the file's path as "img_path",
		// which PicPreview reads, and closes itself.
		assertEquals(shots[0].getPath(), shadowOf(cam).getNextStartedActivity().getStringExtra("img_path"));
		assertTrue(cam.isFinishing());
	}

	@Test
	public void aCameraThatCantBeOpenedShowsTheErrorAndOkCloses() {
		// Points the camera at a frame file that doesn't exist, so opening the camera fails.
		System.setProperty("standin.camera.frame", "/no/camera.jpg");
		mycam cam = openCamera();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Failed to open the camera"));
		// Tapping OK on the error dialog must close the camera screen.
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(cam.isFinishing());
		// The host pauses it.
		ReflectionHelpers.callInstanceMethod(Activity.class, cam, "performPause");
		// After the pause the ringer must be back to normal.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) cam.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
	}

	@Test
	public void withoutStorageTheShutterSaysSoAndCloses() {
		mycam cam = openCamera();
		// Unmounted only after the camera opened, so the save step is the first to find storage
		// missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		cam.findViewById(R.id.shutter).performClick();
		Ui.idle();
		assertEquals("SD-Card is not available!", ShadowToast.getTextOfLatestToast());
		assertTrue(cam.isFinishing());
	}

	@Test
	public void aNewUserDesignTurnsAboutItsOwnCentreByTheTwist() throws Exception {
		mycam cam = openCamera();
		ImageView design = (ImageView) cam.findViewById(R.id.tattooEditPic);
		// Moves the starting design from (64, 64) to (264, 164) before a new one is added.
		Ui.drag(design, 64, 64, 264, 164);
		cam.findViewById(R.id.tattpick_butt).performClick();
		// Group 6, child 0 starts adding a user design, which asks for a picture through an
		// activity result.
		Ui.chooseDesign((ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.listTattooPickr), 6, 0);
		File picture = UserLibraryTest.redSquarePicture(new File(Environment.getExternalStorageDirectory(), "star.png"));
		// Answers that request with the file, as a picker app would.
		shadowOf(cam).receiveResult(shadowOf(cam).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Ui.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.usrLibOKButt).performClick();

		Ui.twist(design, 80, 100);
		// The twist must turn the design by -20 degrees, within half a degree.
		assertEquals(-20, Ui.turn(design), 0.5);
		Bitmap added = ((BitmapDrawable) design.getDrawable()).getBitmap();
		float[] centre = { added.getWidth() / 2f, added.getHeight() / 2f };
		float[] turned = centre.clone();
		design.getImageMatrix().mapPoints(turned);
		// Turning about its own centre means the image matrix maps the bitmap's centre onto
		// itself, within 1 px.
		assertArrayEquals(centre, turned, 1);
	}

	private static List<String> extract(String features, String key) {
		List<String> values = new ArrayList<String>();
		// Calls the private parser by reflection on an unstarted mycam. It fills values with the
		// comma-separated items after "key=", up to the next ';'.
		ReflectionHelpers.callInstanceMethod(new mycam(), "extractStringParam", ClassParameter.from(String.class, features),
				ClassParameter.from(String.class, key), ClassParameter.from(List.class, values));
		return values;
	}

	@Test
	public void parameterValuesAreTheCommaSeparatedListOfTheirKey() {
		assertEquals(Arrays.asList("auto", "100", "200"), extract("effect=none;iso-values=auto,100,200;iso=auto", "iso-values"));
		assertEquals(Arrays.asList("a", "b"), extract("x=1;meter-mode-values=a,b", "meter-mode-values"));
		// An empty value gives one empty item, and a missing key gives none.
		assertEquals(Arrays.asList(""), extract("iso-values=;iso=auto", "iso-values"));
		assertEquals(Arrays.asList(), extract("iso=auto", "iso-values"));
	}
}
