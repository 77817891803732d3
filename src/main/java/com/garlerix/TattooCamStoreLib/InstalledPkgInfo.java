/*
 * Holds one installed pack's id, texts, icon and two versions as package-private fields, which
 * Store fills while scanning installed packages.
 */
package com.garlerix.TattooCamStoreLib;

import android.graphics.drawable.Drawable;

/**
 * An installed design pack as the Installed tab shows it.
 */
public class InstalledPkgInfo {
	String pkgid;
	String name;
	String desc;
	/** Installed version */
	String version;
	/** Version the store lists, else the installed one */
	String nowVer;
	Drawable icon;
}
