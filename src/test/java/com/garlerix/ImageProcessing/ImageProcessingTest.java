/*
 * Checks the hue matrix by drawing single pixels through a ColorMatrixColorFilter and reading them
 * back. It checks the per-channel tolerance test with colours that sit exactly on the delta and
 * just past it.
 */
package com.garlerix.ImageProcessing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessingTest {

	/** Draws one pixel through the hue filter, as the camera and edit screens do. */
	private static int hue(int color, int degrees) {
		// Starts from the identity, so the hue turn is the only effect in the filter.
		ColorMatrix cm = new ColorMatrix();
		new ColorEffect().concatColorMatrix(0, cm, degrees);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// Draws the one-element int array at (0, 0) with alpha kept, so the paint's colour filter
		// alone sets the result.
		new Canvas(out).drawBitmap(new int[] { color }, 0, 1, 0, 0, 1, 1, true, paint);
		return out.getPixel(0, 0);
	}

	@Test
	public void hueTurnsColoursAroundTheWheelAndKeepsGrey() {
		// Turning pure red by 120 degrees must leave green ahead of both other channels by more
		// than 60, and 240 degrees must do the same for blue.
		int green = hue(Color.RED, 120);
		assertTrue(Color.green(green) > Color.red(green) + 60 && Color.green(green) > Color.blue(green) + 60);
		int blue = hue(Color.RED, 240);
		assertTrue(Color.blue(blue) > Color.red(blue) + 60 && Color.blue(blue) > Color.green(blue) + 60);
		// A grey sits on the axis the luminance weights keep fixed, so even at 200 degrees its
		// channels stay within 1 of each other.
		int grey = hue(0xFF808080, 200);
		assertEquals(Color.red(grey), Color.green(grey), 1);
		assertEquals(Color.red(grey), Color.blue(grey), 1);
		// At 0 degrees the matrix is the identity, so the colour must come back exactly.
		assertEquals(0xFF3366CC, hue(0xFF3366CC, 0));
	}

	@Test
	public void deltaColourMatchesUpToDeltaOnEachChannel() {
		ImageEffect fx = new ImageEffect();
		assertTrue(fx.checkDeltaColor(0xFF102030, 0xFF102030, true, 10));
		// Each of red, green and blue differs by 0x1A - 0x10 = 10, exactly the delta, and still
		// matches.
		assertTrue(fx.checkDeltaColor(0xFF1A2A3A, 0xFF102030, true, 10));
		// Red off by 11 and blue off by 15 both fail.
		assertFalse(fx.checkDeltaColor(0xFF1B2030, 0xFF102030, true, 10));
		assertFalse(fx.checkDeltaColor(0xFF10203F, 0xFF102030, true, 10));
		// Alpha counts only when it isn't ignored: a cleared pixel still matches its colour.
		assertTrue(fx.checkDeltaColor(0x00102030, 0xFF102030, true, 10));
		assertFalse(fx.checkDeltaColor(0x00102030, 0xFF102030, false, 10));
	}
}
