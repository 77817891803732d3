/*
 * Holds the drawable ids of the built-in tattoo sets as static arrays and a list of external
 * tattoo packages found among the installed applications. loadResource must run before any lookup;
 * it clears the list and fills it with one ExtTattooPkg per matching package that loads. The
 * getters then resolve a package by its index in that list and a design by its index in the
 * package's arrays, returning null instead of throwing for most failures. isUpTodate lets callers
 * decide whether to reload by comparing the loaded count with the packages installed now.
 */
package com.garlerix.TattooCamPro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class TattooDatabase{
	/**
	 * getTattooPackages treats any installed application whose package name starts with this
	 * prefix as an external tattoo package.
	 */
	static final String TATTOO_PKG_PREFIX = "com.garlerix.tattoocam.";

	/**
	 * Each built-in array is indexed by child position, so a design's position in the chooser and
	 * showcase dialog is its index here.
	 */
	public static int urbanResId[] = {	R.drawable.u1, R.drawable.u2 , R.drawable.u3, R.drawable.u4, R.drawable.u5,
										R.drawable.u6, R.drawable.u7, R.drawable.u8, R.drawable.u9, R.drawable.u10,
										R.drawable.u11, R.drawable.u12, R.drawable.u13, R.drawable.u14,
										R.drawable.u15, R.drawable.u16, R.drawable.u17, R.drawable.u18 };

	public static int tribalResId[] = { R.drawable.tb1, R.drawable.tb2 , R.drawable.tb3, R.drawable.tb4, R.drawable.tb5,
										R.drawable.tb6, R.drawable.tb7, R.drawable.tb8, R.drawable.tb9, R.drawable.tb10,
										R.drawable.tb11, R.drawable.tb12, R.drawable.tb13, R.drawable.tb14, R.drawable.tb15,
										R.drawable.tb16, R.drawable.tb17, R.drawable.tb18, R.drawable.tb19, R.drawable.tb20,
										R.drawable.tb21, R.drawable.tb22, R.drawable.tb23, R.drawable.tb24, R.drawable.tb25,
										R.drawable.tb26, R.drawable.tb27, R.drawable.tb28, R.drawable.tb29, R.drawable.tb30,
										R.drawable.tb31, R.drawable.tb32, R.drawable.tb33, R.drawable.tb34 };
	
	public static int thaiResId[] = {	R.drawable.th1, R.drawable.th2 , R.drawable.th3, R.drawable.th4, R.drawable.th5,
										R.drawable.th6, R.drawable.th7, R.drawable.th8, R.drawable.th9 };
	
	public static int vineResid[] = {	R.drawable.v1, R.drawable.v2 , R.drawable.v3, R.drawable.v4, R.drawable.v5,
										R.drawable.v6, R.drawable.v7, R.drawable.v8 };

	public static int grafityResid[] = {R.drawable.gft1, R.drawable.gft2, R.drawable.gft3, R.drawable.gft4, R.drawable.gft5,
										R.drawable.gft6, R.drawable.gft7 };
	
	public static int japanese[] = {	R.drawable.jpn1, R.drawable.jpn2 , R.drawable.jpn3, R.drawable.jpn4, R.drawable.jpn5,
										R.drawable.jpn6, R.drawable.jpn7, R.drawable.jpn8, R.drawable.jpn9, R.drawable.jpn10,
										R.drawable.jpn11 };
	
	private Context _baseContext = null;
	
	/**
	 * One loaded external package; pkgNameList and pkgResIdList are parallel, so pkgResIdList[i]
	 * is the id resolved for the drawable named pkgNameList[i], while itemDesc may be null or
	 * differ in length.
	 */
	public class ExtTattooPkg{
		String pkgId = null;
		String pkgTitle = null;
		String pkgDesc = null;
		
		String[] pkgNameList = null;
		String[] itemDesc = null;
		/**
		 * An entry is 0 when the package has no drawable with the listed name.
		 */
		int[] pkgResIdList = null;
		Drawable icon = null;
		
		public ExtTattooPkg(String Id, String Title, String Desc, String[] NameList, int[] ResIdList, Drawable ic, String[] iDesc){
			pkgId = Id;
			pkgTitle = Title;
			pkgDesc = Desc;
			pkgNameList = NameList;
			pkgResIdList = ResIdList;
			icon = ic;
			itemDesc = iDesc;
		}
	}
	
	/**
	 * Entries follow the order of the installed-application list, skipping packages that failed to
	 * load; a position here is the pkgIndex the getters take.
	 */
	private ArrayList<ExtTattooPkg> _pkgInfo = new ArrayList<ExtTattooPkg>();
			
	public TattooDatabase(Context context){
		_baseContext = context;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		_baseContext = null;
		_pkgInfo.clear();
		_pkgInfo = null;
	}

	private void freeResources(){
		_pkgInfo.clear();
	}
	
	/**
	 * Clearing first keeps a repeated call from adding each package twice.
	 */
	public void loadResource(){
		freeResources();
		ArrayList<String> pkgnamelist = getTattooPackages(_baseContext);
		if(pkgnamelist != null){
			for(String name : pkgnamelist){
				loadResourceFromPkg(name);
			}
		}
	}

	/**
	 * A package uninstalled since loading or a missing drawable yields null; out-of-range indexes
	 * are not among the caught exceptions and reach the caller.
	 */
	public Drawable getDrawable(int pkgIndex, int resIndex){
		Drawable drawable = null;
		try{
			ExtTattooPkg pkg = _pkgInfo.get(pkgIndex);
			Resources res = _baseContext.getPackageManager().getResourcesForApplication(pkg.pkgId);
			drawable = res.getDrawable(pkg.pkgResIdList[resIndex]);
		}catch(PackageManager.NameNotFoundException | Resources.NotFoundException e){
			
		}
		
		return drawable;
	}

	/**
	 * The broad catch also turns a package without descriptions, where itemDesc is null, into a
	 * null result.
	 */
	public String getDesc(int pkgIndex, int resIndex){
		String s = null;
		try{
			ExtTattooPkg pkg = _pkgInfo.get(pkgIndex);
			s = pkg.itemDesc[resIndex];
		}catch(Exception e){
			
		}
		
		return s;
	}
	
	public Drawable getDrawable(ExtTattooPkg pkg, int resIndex){
		Drawable drawable = null;
		try{
			Resources res = _baseContext.getPackageManager().getResourcesForApplication(pkg.pkgId);
			drawable = res.getDrawable(pkg.pkgResIdList[resIndex]);
		}catch(PackageManager.NameNotFoundException | Resources.NotFoundException e){
			
		}
		
		return drawable;
	}

	public int getPkgNumber(){
		return (_pkgInfo != null)?_pkgInfo.size():0;
	}

	/**
	 * Returns null for an index outside the list, which lets callers test the result instead of
	 * catching.
	 */
	public ExtTattooPkg getPkgInfo(int index){
		ExtTattooPkg info = null;
		try{
			info = _pkgInfo.get(index);
		}catch(Exception e){
			
		}
		return info;
	}
	
	/**
	 * Only counts are compared: with one package loaded, removing it and installing another still
	 * gives true, and any package that failed to load keeps the result false.
	 */
	public boolean isUpTodate(){
		boolean result = true;
		ArrayList<String> latestList = getTattooPackages(_baseContext);
		if(latestList == null){
			if(_pkgInfo.size() != 0){
				result = false;
			}
		}else{
			if(_pkgInfo.size() != latestList.size()){
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param context context used to query the package manager
	 * @return the packages which have prefix "com.garlerix.tattoocam.", or null if none
	 */
	private ArrayList<String> getTattooPackages(Context context) {

		// Stays null rather than empty when nothing matches, so every caller checks for null.
		ArrayList<String> retList = null;
		
		List<ApplicationInfo> packages;
		PackageManager pm;
		pm = context.getPackageManager();
		//get a list of installed apps.
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

		
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.startsWith(TATTOO_PKG_PREFIX)){
				if(retList == null){
					retList = new ArrayList<String>();
				}
				retList.add(packageInfo.packageName);
			}
		}
		
		return retList;
    }
	
	/**
	 * Returns true only when a package entry was added to _pkgInfo.
	 */
	private boolean loadResourceFromPkg(String pkgName){
		Resources res = null;
		try{
			res = _baseContext.getPackageManager().getResourcesForApplication(pkgName);
		}catch(PackageManager.NameNotFoundException e){
			Toast.makeText(_baseContext, e.getMessage(), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		String[] itemDescs = null;
		// Descriptions are optional: any failure leaves itemDescs null and the package still
		// loads.
		try{
			itemDescs = res.getStringArray(res.getIdentifier("array/tattoos_desc", "array", pkgName));
		}catch(Exception e){
			itemDescs = null;
		}
		
		try{
			String resList[] = res.getStringArray(res.getIdentifier("array/tattoos", "array", pkgName));
		
			// A missing list makes getStringArray throw and ends in the silent catch below, so the
			// toast shows only for a list that exists but is empty.
			if(resList != null && resList.length > 0){
				String pkgTitle = res.getString(res.getIdentifier("string/pkg_title", "string", pkgName));
				String pkgdesc = res.getString(res.getIdentifier("string/pkg_desc", "string", pkgName));
				Drawable bm = res.getDrawable(res.getIdentifier("drawable/logo", "drawable", pkgName));
				
				int[] tattIds = new int[resList.length];
				String name = null;
				// A list entry such as "rose" is looked up as "drawable/rose" in the package's own
				// resources.
				for(int i=0; i<resList.length; i++){
					name = "drawable/" + resList[i];
					tattIds[i] = res.getIdentifier(name, "drawable", pkgName);
				}
				
				_pkgInfo.add(new ExtTattooPkg(pkgName, pkgTitle, pkgdesc, resList, tattIds, bm, itemDescs));
				return true;
				
			}else{
				Toast.makeText(_baseContext, "Failed to read resource desc", Toast.LENGTH_SHORT).show();
				return false;
			}
		}catch(Exception e){
			return false;
		}
	}	
}
