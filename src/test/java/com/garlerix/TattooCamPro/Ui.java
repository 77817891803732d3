/*
 * Gathers the user and host actions the tests share: drawing a view into a bitmap, checking that
 * views lie wholly on screen, making one- and two-finger touches, reading the turn of an image
 * matrix, tapping list rows and dialog buttons, and driving the directory picker. Robolectric runs
 * queued work only when the main looper is idled. Most helpers therefore idle before or after
 * acting, so the assertions that follow see the settled state.
 */
package com.garlerix.TattooCamPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.garlerix.filebrowser.FilebrowserActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the user and the host do in the tests. */
public class Ui {

	/** Draws the view as the screen shows it. */
	public static Bitmap draw(View view) {
		// The view must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}

	/** Fails unless each view lies whole within its window, where a user can see and tap it. */
	public static void assertWhollyShown(View... views) {
		// Idling first lets pending layout run before sizes and positions are read.
		idle();
		for (View view : views) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			View window = view.getRootView();
			// The failure message names the view by its resource entry name, so each view passed
			// in needs an id.
			assertTrue(view.getResources().getResourceEntryName(view.getId()) + " lies whole within the window", view.isShown()
					&& view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
					&& at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
		}
	}

	public static void drag(View view, float x0, float y0, float x1, float y1) {
		// One down at (x0, y0), ten moves at even tenths and one up at (x1, y1), with event times
		// of 0 to 11 ms. From (0, 0) to (100, 50), the fifth move lands at (50, 25).
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 11, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Two fingers 80 px apart about (100, 100) turn from one angle to another, counter-clockwise in degrees. */
	public static void twist(View view, double from, double to) {
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1, from));
		// The shifted 1 in the action marks pointer index 1 as the finger that goes down; the
		// later pointer-up marks the same index before the last finger lifts.
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from));
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 2, to));
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to));
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 1, to));
	}

	private static MotionEvent fingers(int action, int count, double degrees) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			// The factor 2i-1 puts pointer 0 on the minus side and pointer 1 on the plus side,
			// each 40 px from (100, 100). y is subtracted, so at 0 degrees the fingers sit at (60,
			// 100) and (140, 100), and at 90 degrees at (100, 140) and (100, 60).
			at[i].x = (float) (100 + (2 * i - 1) * 40 * Math.cos(Math.toRadians(degrees)));
			at[i].y = (float) (100 - (2 * i - 1) * 40 * Math.sin(Math.toRadians(degrees)));
		}
		return MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The turn of an image view's matrix, in degrees. */
	public static double turn(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// For a rotation by θ with scale s, MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ, so atan2
		// recovers θ, between -180 and 180, whatever the scale.
		return Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of a list, as the list does for a touch on it. */
	public static void tapRow(AdapterView<?> list, int position) {
		idle();
		// getChildAt counts from the first visible row, so the position is shifted by it; a
		// position outside the visible rows gives no child view.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		idle();
	}

	/** Opens a group of the design chooser and taps one of its designs. */
	public static void chooseDesign(ExpandableListView chooser, int group, int child) {
		chooser.expandGroup(group);
		// Group and child are packed and then turned into a flat position, which counts every
		// group header and expanded child before it.
		tapRow(chooser, chooser.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
	}

	public static void answer(int button) {
		// Always answers the most recent alert dialog, whichever screen opened it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle();
	}

	/** Taps the folder named name in the directory picker's list. */
	public static void tapFolder(Activity picker, String name) {
		AdapterView<?> list = (AdapterView<?>) picker.findViewById(com.garlerix.filebrowser.R.id.listFiles);
		// Rows are matched by their item value; if none equals name, nothing is tapped.
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(list.getItemAtPosition(i)))
				tapRow(list, i);
	}

	/**
	 * Answers the activity's latest request with the real directory picker: from its start under
	 * external storage it goes into each folder of path and uses the last.
	 */
	public static void pickFolder(Activity requester, String... path) {
		ShadowActivity.IntentForResult request = shadowOf(requester).getNextStartedActivityForResult();
		// The picker is built from the same intent the requester started, so it sees the same
		// extras and starting folder.
		FilebrowserActivity picker = Robolectric.buildActivity(FilebrowserActivity.class, request.intent).setup().get();
		for (String name : path)
			tapFolder(picker, name);
		picker.findViewById(com.garlerix.filebrowser.R.id.useDirButt).performClick();
		// The picker's own result code and intent go back to the requester as its activity result
		// for that request.
		shadowOf(requester).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}
}
