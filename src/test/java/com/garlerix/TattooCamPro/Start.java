/*
 * Builds the main activity in the launcher's order after DesignPack.install has run on the
 * application, then saves a PNG of the whole decor view. visible() attaches the window, so the
 * decor view has a size that Ui.draw can use.
 */
package com.garlerix.TattooCamPro;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import standin.DesignPack;

/**
 * The start: runs the app in its host, Robolectric, as the launcher would (create, start,
 * resume) and writes what the screen shows to target/start.png.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		DesignPack.install(RuntimeEnvironment.getApplication());
		TattooCamProActivity activity = Robolectric.buildActivity(TattooCamProActivity.class)
				.create().start().resume().visible().get();
		Bitmap shot = Ui.draw(activity.getWindow().getDecorView());
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist.
		FileOutputStream out = new FileOutputStream(new File("target", "start.png"));
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
