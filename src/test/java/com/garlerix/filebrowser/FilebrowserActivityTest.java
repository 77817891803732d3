/*
 * Robolectric test of the folder picker started with the PICK_DIRECTORY action. It creates folders
 * and one file on external storage, then walks into a folder, back up, and down two levels. It
 * then checks that the chosen folder comes back as the result Uri.
 */
package com.garlerix.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerix.TattooCamPro.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilebrowserActivityTest {

	/**
	 * Renders the header and the rows as one string, for example "<root>: a b", so each assertion
	 * checks the path and the folder order together.
	 */
	private static String shown(Activity picker) {
		ListView list = (ListView) picker.findViewById(R.id.listFiles);
		StringBuilder names = new StringBuilder(((TextView) picker.findViewById(R.id.currDirName)).getText() + ":");
		for (int i = 0; i < list.getCount(); i++)
			names.append(" ").append(list.getItemAtPosition(i));
		return names.toString();
	}

	@Test
	public void listsFoldersOnlyGoesIntoAndUpAndReturnsTheChosenFolder() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "b/inner").mkdirs();
		// Folder a is made after b but must be listed first, so the expected listing proves the
		// names are sorted.
		new File(root, "a").mkdirs();
		// The plain file must never appear in the listing, which proves that only folders are
		// shown.
		new File(root, "picture.jpg").createNewFile();
		FilebrowserActivity picker = Robolectric.buildActivity(FilebrowserActivity.class,
				new Intent("org.openintents.action.PICK_DIRECTORY")).setup().get();
		assertEquals(root.getPath() + ": a b", shown(picker));

		Ui.tapFolder(picker, "b");
		assertEquals(root.getPath() + "/b: inner", shown(picker));
		picker.findViewById(R.id.parentDirButt).performClick();
		assertEquals(root.getPath() + ": a b", shown(picker));

		Ui.tapFolder(picker, "b");
		Ui.tapFolder(picker, "inner");
		picker.findViewById(R.id.useDirButt).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The result Uri's path must be the inner folder's full path.
		assertEquals(new File(root, "b/inner").getPath(), shadowOf(picker).getResultIntent().getData().getPath());
	}
}
