/*
 * Installs the stand-in design pack (stubs/pack, built by aapt into target/standin-pack.apk, or
 * the apk named by the system property standin.pack) into Robolectric's package manager, so that
 * getInstalledApplications lists it and getResourcesForApplication reads its resources.
 */
package standin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public class DesignPack {

	public static String install(Context context) {
		String apk = new java.io.File(System.getProperty("standin.pack", "target/standin-pack.apk")).getAbsolutePath();
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk, 0);
		info.applicationInfo.sourceDir = apk;
		info.applicationInfo.publicSourceDir = apk;
		shadowOf(context.getPackageManager()).installPackage(info);
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk);
		ShadowPackageManager.resources.put(info.packageName, new Resources(assets,
				context.getResources().getDisplayMetrics(), context.getResources().getConfiguration()));
		return info.packageName;
	}
}
