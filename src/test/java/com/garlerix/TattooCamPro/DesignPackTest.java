/*
 * Checks how an installed design pack joins the design chooser. A helper installs a pack package
 * into Robolectric's package manager, and the tests open the chooser from the main menu. They
 * check the pack's group, title, logo and designs, printing one design twice to a chosen folder,
 * and placing one in the editor. They also check a listed design with no picture, and that a
 * prefixed package without a design list is left out.
 */
package com.garlerix.TattooCamPro;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.DesignPack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DesignPackTest {

	private static ExpandableListView openChooser(TattooCamProActivity main) {
		// The dialog just shown is the latest one, and its list is the chooser.
		main.findViewById(R.id.tattooMenuButt).performClick();
		return (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.listTattooPickr);
	}

	private static boolean isTeal(int pixel) {
		// The installed pack's designs are recognised by teal pixels: strong green and blue,
		// little red.
		return Color.green(pixel) > 0x60 && Color.blue(pixel) > 0x60 && Color.red(pixel) < 0x40;
	}

	@Test
	public void anInstalledPackIsGroupSevenWithItsTitleLogoAndDesigns() {
		DesignPack.install(RuntimeEnvironment.getApplication());
		TattooCamProActivity main = Robolectric.buildActivity(TattooCamProActivity.class).setup().get();
		ExpandableListAdapter groups = openChooser(main).getExpandableListAdapter();
		// Eight groups: the seven built in plus the pack at index 7.
		assertEquals(8, groups.getGroupCount());
		View pack = groups.getGroupView(7, false, null, new FrameLayout(main));
		assertEquals("Stand-in pack", ((TextView) pack.findViewById(R.id.textGrpName)).getText().toString());
		assertNotNull(((ImageView) pack.findViewById(R.id.imgGrpIcon)).getDrawable());
		assertEquals(3, groups.getChildrenCount(7));
		// Child 1 of the pack group is the koi design, whose icon must be teal at its centre.
		View koi = groups.getChildView(7, 1, false, null, new FrameLayout(main));
		assertEquals("Koi (square)", ((TextView) koi.findViewById(R.id.tattListDesc)).getText().toString());
		assertTrue(isTeal(((BitmapDrawable) ((ImageView) koi.findViewById(R.id.tattooIcon)).getDrawable()).getBitmap().getPixel(64, 64)));
	}

	@Test
	public void aPackDesignIsPrintedAndCanBePrintedAgain() {
		DesignPack.install(RuntimeEnvironment.getApplication());
		new File(Environment.getExternalStorageDirectory(), "Prints").mkdirs();
		TattooCamProActivity main = Robolectric.buildActivity(TattooCamProActivity.class).setup().get();
		// The sheet's name carries the group and child that are chosen below, 7 and 1.
		File sheet = new File(Environment.getExternalStorageDirectory(), "Prints/TATTOOCAM_7_1_OUT.jpg");
		// Runs twice and deletes the sheet first each time, so the second pass proves the same
		// design can be printed again.
		for (int time = 0; time < 2; time++) {
			sheet.delete();
			Ui.chooseDesign(openChooser(main), 7, 1);
			ShadowDialog.getLatestDialog().findViewById(R.id.savePrintButt).performClick();
			Ui.idle();
			// Confirms the dialog, then picks the Prints folder as the destination.
			Ui.answer(DialogInterface.BUTTON_POSITIVE);
			Ui.pickFolder(main, "Prints");
			Bitmap page = BitmapFactory.decodeFile(sheet.getPath());
			assertEquals(1024, page.getWidth());
			// The page is 1024 wide with teal at its centre.
			assertTrue(isTeal(page.getPixel(512, 384)));
		}
	}

	@Test
	public void aPackDesignIsPlacedOnThePicture() throws Exception {
		DesignPack.install(RuntimeEnvironment.getApplication());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Opens an 800x600 photo in the editor through the gallery path and places child 2 of the
		// pack.
		EditPicture editor = EditPictureTest.editPicked(EditPictureTest.photo(new File(Environment.getExternalStorageDirectory(), "p.jpg")));
		EditPictureTest.pickDesign(editor, 7, 2);
		Bitmap tattoo = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.editTattoo)).getDrawable()).getBitmap();
		assertTrue(isTeal(tattoo.getPixel(64, 80)));
	}

	@Test
	public void aListedDesignThatThePackLacksShowsNoPicture() {
		DesignPack.install(RuntimeEnvironment.getApplication());
		TattooCamProActivity main = Robolectric.buildActivity(TattooCamProActivity.class).setup().get();
		ExpandableListAdapter groups = openChooser(main).getExpandableListAdapter();
		// The loader keeps id 0 for a listed name that the pack has no picture of.
		TattooCamProActivity.tattooDatabase.getPkgInfo(0).pkgResIdList[1] = 0;
		View koi = groups.getChildView(7, 1, false, null, new FrameLayout(main));
		assertNull(((ImageView) koi.findViewById(R.id.tattooIcon)).getDrawable());
	}

	@Test
	public void aPackWithoutItsDesignListIsSkipped() {
		// A package with the pack prefix but no resources at all, so it has no design list.
		PackageInfo broken = new PackageInfo();
		broken.packageName = "com.garlerix.tattoocam.broken";
		broken.applicationInfo = new ApplicationInfo();
		broken.applicationInfo.packageName = broken.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(broken);
		TattooCamProActivity main = Robolectric.buildActivity(TattooCamProActivity.class).setup().get();
		// Only the seven built-in groups remain.
		assertEquals(7, openChooser(main).getExpandableListAdapter().getGroupCount());
	}
}
