/*
 * Displays a saved picture fitted to the screen. It first reads only the image's size, then
 * doubles a power-of-two sample size while the picture is still large, and finally decodes the
 * reduced bitmap into the ImageView.
 */
package com.garlerix.TattooCamPro;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the picture whose path comes in the "img_path" extra, fitted to the screen.
 */
public class PicPreview extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_preview);
		String path = getIntent().getStringExtra("img_path");

		// Samples the picture down while it is more than twice the screen on a side.
		BitmapFactory.Options op = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
		// no pixels.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		int scrW = getResources().getDisplayMetrics().widthPixels;
		int scrH = getResources().getDisplayMetrics().heightPixels;
		op.inSampleSize = 1;
		// Example, width only: a picture 4000 wide on a 1000-wide screen gives 4000/2 = 2000 ≥
		// 1000, so 2. Then 4000/4 = 1000 ≥ 1000, so 4. Then 4000/8 = 500 stops the loop, and the
		// picture decodes 1000 wide.
		while (op.outWidth / (op.inSampleSize * 2) >= scrW || op.outHeight / (op.inSampleSize * 2) >= scrH)
			op.inSampleSize *= 2;
		// Must be cleared, or the second decodeFile would again return no bitmap.
		op.inJustDecodeBounds = false;
		((ImageView) findViewById(R.id.pic_preview)).setImageBitmap(BitmapFactory.decodeFile(path, op));
	}
}
