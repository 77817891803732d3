/*
 * Runs the store screen: two tabs kept in step with a ViewPager of two fragments, a background
 * thread that fetches the JSON package list, and a scan of installed packages whose names begin
 * with TATTOO_PKG_PREFIX. Results live in the static lists _newPkgs and _installedPkgInfos, which
 * the tab fragments read. onCreate fills the installed list at once without store versions. When
 * the fetch ends, the UI thread replaces _newPkgs and rebuilds the installed list so nowVer can
 * take the listed versions. Only fragments that already have a list adapter are told to refresh.
 */
package com.garlerix.TattooCamStoreLib;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The design pack store: a "Featured" tab with the packages the store lists and an "Installed"
 * tab with the design packs installed on this device.
 */
public class Store extends FragmentActivity {
	/**
	 * Only installed packages whose name starts with this prefix count as design packs.
	 */
	static final String TATTOO_PKG_PREFIX = "com.garlerix.tattoocam.";
	/** The store's package list; the setting "storeUrl" points elsewhere. */
	static final String DEFAULT_STORE_URL = "http://localhost:8080/packages.json";

	/**
	 * Each map holds one listed package's JSON fields as strings, with "iconurl" made absolute.
	 * The list is replaced as a whole, never edited in place.
	 */
	public static ArrayList<HashMap<String, String>> _newPkgs = new ArrayList<HashMap<String, String>>();
	public static ArrayList<InstalledPkgInfo> _installedPkgInfos = new ArrayList<InstalledPkgInfo>();

	private FeatureTabFragment _featureTab = new FeatureTabFragment();
	private InstalledTabFragment _installedTab = new InstalledTabFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_main);
		// Emptied first, so the first installed scan takes no versions from a list left over from
		// an earlier visit.
		_newPkgs = new ArrayList<HashMap<String, String>>();
		loadInstalledPkgs();

		final TabHost tabHost = (TabHost) findViewById(R.id.TabHost01);
		final ViewPager pager = (ViewPager) findViewById(R.id.tabviewpager);
		tabHost.setup();
		// The tabs only serve as headers because the pager supplies the pages, so each tab's
		// content is an empty view.
		TabHost.TabContentFactory emptyTab = new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return new View(Store.this);
			}
		};
		tabHost.addTab(tabHost.newTabSpec("featured").setIndicator("Featured").setContent(emptyTab));
		tabHost.addTab(tabHost.newTabSpec("installed").setIndicator("Installed").setContent(emptyTab));
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				return position == 0 ? _featureTab : _installedTab;
			}
		});
		// Tab and page selection mirror each other, so a tab tap or a swipe leaves both on the
		// same index.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				pager.setCurrentItem(tabHost.getCurrentTab());
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabHost.setCurrentTab(position);
			}
		});

		// Read on the UI thread before the thread starts. A stored "storeUrl" replaces
		// DEFAULT_STORE_URL.
		final String storeUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("storeUrl", DEFAULT_STORE_URL);
		new Thread() {
			@Override
			public void run() {
				final ArrayList<HashMap<String, String>> pkgs = new ArrayList<HashMap<String, String>>();
				String error = null;
				try {
					pkgs.addAll(readPackageList(new URL(storeUrl)));
				} catch (Exception e) {
					// Drops any partial result, so a failed fetch leaves the Featured list empty
					// and a toast explains why.
					pkgs.clear();
					error = "Can't reach the store (" + e.getMessage() + ")";
				}
				final String toast = error;
				// The static lists and the fragments are changed only on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (toast != null)
							Toast.makeText(Store.this, toast, Toast.LENGTH_LONG).show();
						_newPkgs = pkgs;
						loadInstalledPkgs();
						// Only fragments that already have a list adapter are notified.
						if (_featureTab.getListAdapter() != null)
							_featureTab.notifySrcChanged();
						if (_installedTab.getListAdapter() != null)
							_installedTab.notifySrcChanged();
					}
				});
			}
		}.start();
	}

	/** Reads the store's JSON list; icon addresses may be relative to the list's address. */
	private static ArrayList<HashMap<String, String>> readPackageList(URL url) throws Exception {
		// Reads the whole body into memory before parsing.
		InputStream in = url.openStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;)
			text.write(buf, 0, n);
		in.close();
		// Expects a top-level array of objects. A body that is not such an array throws, and
		// onCreate then reports that the store can't be reached.
		JSONArray list = new JSONArray(text.toString("UTF-8"));
		ArrayList<HashMap<String, String>> pkgs = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			HashMap<String, String> pkg = new HashMap<String, String>();
			for (Iterator<String> keys = item.keys(); keys.hasNext();) {
				String key = keys.next();
				// Every value is stored as text, whatever its JSON type.
				pkg.put(key, item.getString(key));
			}
			// Resolves "iconurl" against the list's own address, so a relative "icons/a.png" is
			// taken from the list's folder and an absolute address stays as it is.
			pkg.put("iconurl", new URL(url, pkg.get("iconurl")).toString());
			pkgs.add(pkg);
		}
		return pkgs;
	}

	/** Lists the installed design packs, with the version the store offers for each. */
	private void loadInstalledPkgs() {
		ArrayList<InstalledPkgInfo> infos = new ArrayList<InstalledPkgInfo>();
		PackageManager pm = getPackageManager();
		// Flag 0 asks for the installed applications without extra metadata.
		for (ApplicationInfo app : pm.getInstalledApplications(0)) {
			if (!app.packageName.startsWith(TATTOO_PKG_PREFIX))
				continue;
			try {
				Resources res = pm.getResourcesForApplication(app.packageName);
				InstalledPkgInfo info = new InstalledPkgInfo();
				info.pkgid = app.packageName;
				// getIdentifier gives 0 for a name the pack lacks, and getString(0) then throws,
				// so that pack falls into the catch and is left out.
				info.name = res.getString(res.getIdentifier("pkg_title", "string", app.packageName));
				info.desc = res.getString(res.getIdentifier("pkg_desc", "string", app.packageName));
				info.icon = res.getDrawable(res.getIdentifier("logo", "drawable", app.packageName));
				info.version = pm.getPackageInfo(app.packageName, 0).versionName;
				// Starts as the installed version and changes only if the store lists a version
				// for this package.
				info.nowVer = info.version;
				// Later matching entries overwrite earlier ones, and entries without "version" are
				// skipped.
				for (HashMap<String, String> pkg : _newPkgs) {
					if (app.packageName.equals(pkg.get("pkgid")) && pkg.get("version") != null)
						info.nowVer = pkg.get("version");
				}
				infos.add(info);
			} catch (Exception e) {
				// a pack without its title, description or logo is left out
			}
		}
		// Assigned once the list is complete, so readers never see a half-built list.
		_installedPkgInfos = infos;
	}
}
