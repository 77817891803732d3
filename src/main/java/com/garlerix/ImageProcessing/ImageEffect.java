/*
 * Compares packed ARGB pixels channel by channel against a reference colour within a tolerance.
 */
package com.garlerix.ImageProcessing;

/**
 * Pixel tests for the picture effects.
 */
public class ImageEffect {

	public ImageEffect() {
	}

	/**
	 * True when each channel of color lies within delta of refColor. With ignoreAlpha the alpha
	 * channel is left out, so a pixel already made transparent still matches its colour.
	 */
	public boolean checkDeltaColor(int color, int refColor, boolean ignoreAlpha, int delta) {
		// Shifts 0, 8 and 16 cover blue, green and red, and shift 24 adds alpha only when alpha is
		// not ignored. For example, 0xFF1B2030 against 0xFF102030 with delta 10 differs by 11 in
		// red and returns false.
		for (int shift = 0; shift < (ignoreAlpha ? 24 : 32); shift += 8) {
			if (Math.abs(((color >>> shift) & 0xFF) - ((refColor >>> shift) & 0xFF)) > delta)
				return false;
		}
		return true;
	}
}
