/*
 * Builds colour effects as 4x5 ColorMatrix arrays and appends them to a matrix the caller already
 * holds, so several effects can be chained into one filter before a paint applies it. Only mode 0
 * builds anything. That mode is a hue rotation, and any other mode leaves cm unchanged.
 */
package com.garlerix.ImageProcessing;

import android.graphics.ColorMatrix;

/**
 * Colour matrix effects for the tattoo picture.
 */
public class ColorEffect {

	/** Luminance weights; a hue rotation with them keeps grey grey. */
	private static final float LUM_R = 0.213f, LUM_G = 0.715f, LUM_B = 0.072f;

	public ColorEffect() {
	}

	/**
	 * Concatenates an effect onto cm. Mode 0 turns the hue by value degrees.
	 */
	public void concatColorMatrix(int mode, ColorMatrix cm, int value) {
		// Each of the first three rows gives one output channel from the R, G and B inputs, and
		// their last two columns are zero. The fourth row passes alpha through unchanged. At value
		// 0, cos is 1 and sin is 0, so each row reduces to the identity, for example 0.213 + (1 -
		// 0.213) = 1 for red.
		if (mode == 0) {
			double rad = Math.toRadians(value);
			float cos = (float) Math.cos(rad);
			float sin = (float) Math.sin(rad);
			float[] mat = {
				LUM_R + cos * (1 - LUM_R) + sin * (-LUM_R), LUM_G + cos * (-LUM_G) + sin * (-LUM_G), LUM_B + cos * (-LUM_B) + sin * (1 - LUM_B), 0, 0,
				LUM_R + cos * (-LUM_R) + sin * 0.143f, LUM_G + cos * (1 - LUM_G) + sin * 0.140f, LUM_B + cos * (-LUM_B) + sin * -0.283f, 0, 0,
				LUM_R + cos * (-LUM_R) + sin * -(1 - LUM_R), LUM_G + cos * (-LUM_G) + sin * LUM_G, LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,
				0, 0, 0, 1, 0 };
			// postConcat puts this rotation after whatever cm already holds, so earlier effects
			// are applied first.
			cm.postConcat(new ColorMatrix(mat));
		}
	}
}
