/*
 * Robolectric tests of the design pack store screen, run against a local HTTP server that
 * StoreServer serves from the stubs/store folder. The storeUrl preference is pointed at that
 * server's port before the main menu's store button starts the Store activity, which reads the
 * package list in the background. waitUntil polls, sleeping and idling, until the list fills or a
 * toast appears. The tabs are ListFragments found in the pager by their switcher tag. The tests
 * cover the featured list and its icon cache, installed packs with updates, and an unreachable
 * store.
 */
package com.garlerix.TattooCamStoreLib;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garlerix.TattooCamPro.TattooCamProActivity;
import com.garlerix.TattooCamPro.Ui;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import standin.DesignPack;
import standin.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/**
	 * Kept so stopServer can shut the server after each test; it stays null in a test that never
	 * starts one, hence the check.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	private static void setStoreUrl(int port) {
		// The preference must be written before openStore, because the Store activity reads the
		// URL when it loads the list.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("storeUrl", "http://localhost:" + port + "/packages.json").commit();
	}

	private void startStoreServer() throws Exception {
		// Port 0 binds any free port; the real port is read back from the server's address so
		// tests never clash on a fixed port.
		server = StoreServer.start(0, new File("stubs/store"));
		setStoreUrl(server.getAddress().getPort());
	}

	/** Main menu -> store; waits until the package list has been read. */
	private static Store openStore() throws Exception {
		TattooCamProActivity main = Robolectric.buildActivity(TattooCamProActivity.class).setup().get();
		main.findViewById(com.garlerix.TattooCamPro.R.id.storeMenuButt).performClick();
		// Builds Store from the exact intent the main activity started, so it receives the same
		// extras.
		Store store = Robolectric.buildActivity(Store.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Stops on either success or failure: a non-empty package list or any toast, such as the
		// unreachable-store message.
		waitUntil(() -> !Store._newPkgs.isEmpty() || ShadowToast.getLatestToast() != null);
		return store;
	}

	/** Lets the app's background work run, for up to five seconds, until done holds. */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 50 ms, about five seconds; it returns without failing when done
		// never holds, leaving the assertions that follow to report it.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			Ui.idle();
		}
	}

	private static ListView tab(Store store, int position) {
		Ui.idle();
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// position 0 is the featured tab and 1 the installed tab.
		return ((ListFragment) store.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.tabviewpager + ":" + position)).getListView();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void featuredListsTheStorePackagesAndCachesTheirIcons() throws Exception {
		startStoreServer();
		Store store = openStore();
		ListView featured = tab(store, 0);
		assertEquals(2, featured.getCount());
		// Takes the second row, which exists only once both featured rows have been laid out.
		View row = featured.getChildAt(1);
		assertEquals("Waves pack", text(row, R.id.pkgName));
		assertEquals("$0.99", text(row, R.id.pkgPrice));
		// Ratings are floats, compared with a 0.01 tolerance.
		assertEquals(3.5f, ((RatingBar) row.findViewById(R.id.pkgRating)).getRating(), 0.01f);

		ImageView icon = (ImageView) row.findViewById(R.id.pkgIcon);
		// The icon arrives asynchronously, so the test waits for a drawable before checking the
		// cache.
		waitUntil(() -> icon.getDrawable() != null);
		assertTrue(icon.getDrawable() != null);
		// The cached copy under TattooCam/cache/icons on external storage is compared to the
		// served file by length only.
		assertEquals(new File("stubs/store/icons/waves.png").length(),
				new File(Environment.getExternalStorageDirectory(), "TattooCam/cache/icons/waves.png").length());

		Ui.tapRow(featured, 1);
		Intent view = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.garlerix.tattoocam.waves", view.getDataString());
	}

	@Test
	public void installedListsTheInstalledPacksAndTheirUpdates() throws Exception {
		// Installs the design pack from its apk before the store opens, so the installed tab can
		// list it.
		DesignPack.install(RuntimeEnvironment.getApplication());
		startStoreServer();
		Store store = openStore();
		ListView installed = tab(store, 1);
		assertEquals(1, installed.getCount());
		View row = installed.getChildAt(0);
		assertEquals("Stand-in pack", text(row, R.id.pkgName));
		// The update label is expected to be visible for this installed pack.
		assertEquals(View.VISIBLE, row.findViewById(R.id.pkgUpdTxt).getVisibility());

		Ui.tapRow(installed, 0);
		assertEquals("https://play.google.com/store/apps/details?id=com.garlerix.tattoocam.standin",
				shadowOf(store).getNextStartedActivity().getDataString());
	}

	@Test
	public void aStoreThatIsDownIsReportedAndTheListStaysEmpty() throws Exception {
		// Grabs a free port and closes it before the store opens, so nothing listens there and the
		// connection fails.
		ServerSocket free = new ServerSocket(0);
		setStoreUrl(free.getLocalPort());
		free.close();
		Store store = openStore();
		// Only the start of the message is checked, so any detail after it may vary.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't reach the store"));
		assertEquals(0, tab(store, 0).getCount());
	}
}
