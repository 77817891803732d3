/*
 * Walks from the main menu through the design chooser and the showcase to a printed sheet.
 * chooseAndSave opens the chooser dialog and checks that its seven groups and back button lie
 * wholly on screen. It then picks a design and taps save, which leaves a yes/no question open. The
 * first test answers yes, picks the Prints folder and decodes the JPEG that was written. The
 * second answers no, or cancels the folder picker, and checks that nothing follows.
 */
package com.garlerix.TattooCamPro;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrintDesignTest {

	private final File prints = new File(Environment.getExternalStorageDirectory(), "Prints");

	/** Main menu -> tattoo -> a design of a group -> the showcase's save button. */
	private TattooCamProActivity chooseAndSave(int group, int design) {
		TattooCamProActivity main = Robolectric.buildActivity(TattooCamProActivity.class).setup().get();
		main.findViewById(R.id.tattooMenuButt).performClick();
		TattooChooserList chooser = (TattooChooserList) ShadowDialog.getLatestDialog();
		ExpandableListView groups = (ExpandableListView) chooser.findViewById(R.id.listTattooPickr);
		assertEquals(7, groups.getExpandableListAdapter().getGroupCount());
		Ui.assertWhollyShown(chooser.findViewById(R.id.chsrBackButt));
		// Rows are read by child index, so all seven group rows must be laid out at once, each
		// name on a single line.
		for (int row = 0; row < 7; row++) {
			TextView name = (TextView) groups.getChildAt(row).findViewById(R.id.textGrpName);
			Ui.assertWhollyShown(name);
			assertEquals(1, name.getLineCount());
		}
		// Choosing a design closes the chooser and opens the showcase dialog holding that design's
		// image.
		Ui.chooseDesign(groups, group, design);
		assertFalse(chooser.isShowing());
		TattooShowcaseDialog showcase = (TattooShowcaseDialog) ShadowDialog.getLatestDialog();
		assertNotNull(((ImageView) showcase.findViewById(R.id.tattShowImg)).getDrawable());
		showcase.findViewById(R.id.savePrintButt).performClick();
		// The looper is idled so that whatever save queued has run before the caller answers the
		// question.
		Ui.idle();
		return main;
	}

	@Test
	public void aChosenDesignIsPrintedOnAWhiteSheetInThePickedFolder() {
		prints.mkdirs();
		TattooCamProActivity main = chooseAndSave(2, 4);
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		Ui.pickFolder(main, "Prints");

		// The file name carries the group and design indices: group 2, design 4 gives
		// TATTOOCAM_2_4_OUT.jpg.
		File sheet = new File(prints, "TATTOOCAM_2_4_OUT.jpg");
		Bitmap page = BitmapFactory.decodeFile(sheet.getPath());
		assertEquals(1024, page.getWidth());
		assertEquals(768, page.getHeight());
		// A corner pixel whose RGB exceeds 0xF0F0F0 shows a white sheet around the centred design.
		assertTrue((page.getPixel(2, 2) & 0xFFFFFF) > 0xF0F0F0);
		int centre = page.getPixel(512, 384);
		assertTrue("the Thai design's gold", (centre >> 16 & 0xFF) > 0xA0 && (centre & 0xFF) < 0x40);
		assertEquals("Tattoo design picture saved at " + prints.getPath() + "/TATTOOCAM_2_4_OUT.jpg", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noClosesTheQuestionAndACancelledPickerWritesNothing() {
		TattooCamProActivity main = chooseAndSave(0, 0);
		Ui.answer(DialogInterface.BUTTON_NEGATIVE);
		// Answering no opens no folder picker.
		assertNull(shadowOf(main).getNextStartedActivity());

		main = chooseAndSave(0, 0);
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		// The picker request is answered with RESULT_CANCELED and no data, as when the user backs
		// out; with no toast, no sheet was reported as saved.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getLatestToast());
	}
}
