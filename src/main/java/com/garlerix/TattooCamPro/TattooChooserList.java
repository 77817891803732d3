package com.garlerix.TattooCamPro;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class TattooChooserList extends Dialog{
	
	private Context _context = null;
	
	// user choice listener
	private ITattooChooserListListener		_m_dialogListener;
	
	private ExpandableListView _tattooList = null;
	private Button		 _backButt = null;

	public TattooChooserList(Context context, ITattooChooserListListener listener) {
		super(context);
		_context = context;
		_m_dialogListener = listener;
		
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_tattoo_chooser);
		
		_backButt = (Button)findViewById(R.id.chsrBackButt);
		_tattooList = (ExpandableListView)findViewById(R.id.listTattooPickr);

		_backButt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		_tattooAdapter = new TattooExpandableListAdapter(context);
		_tattooList.setAdapter(_tattooAdapter);
		
		_tattooList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				String userFname = null;
				// Group 6 holds the user designs. Child 0 there is the "add" entry, so file index
				// is childPosition - 1. For child 0, and for every other group, fName stays null.
				if(groupPosition == 6){
					if(childPosition > 0)
					userFname = _tattooAdapter.getUserFName(childPosition - 1);
				}
				
				// The listener gets raw positions, so external packages arrive as group 7 and up.
				_m_dialogListener.customDialogEvent(groupPosition, childPosition, userFname);
				dismiss();
				return true;
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		_context = null;
	}
	
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        // AdapterView subclasses throw UnsupportedOperationException from removeAllViews.
	        // Children are unbound first so their backgrounds are still reached.
	        try{
	        	((ViewGroup) view).removeAllViews();
	        }catch(UnsupportedOperationException e){
	        	e.getMessage();
	        }
	    }
	}
	
	private class TattooExpandableListAdapter extends BaseExpandableListAdapter {
		private String[] groups = { "Mixed", "Japanese", "Thai", "Tribal set 1", "Tribal set 2", "Vine" };
		/**
		 * Groups 0-5 are the built-in sets and group 6 is the user designs. External package index
		 * is groupPosition - 7, so group 9 is package 2.
		 */
		private final int preInstallPkgNum = 7;	// 6 pre installed packages + user designs

		
		private LayoutInflater mInflater;
		private ArrayList<String> _userFileList = new ArrayList<String>();
		private String _userLibPath = null;
		private int _userListSize = 0;
		
		public TattooExpandableListAdapter(Context context) {
			// Create layout inflater and collect the user's picture files
			mInflater = LayoutInflater.from(context);
			_userLibPath = Prefs.getUserLibPath(context);
			loadFileFromPath(_userLibPath, _userFileList);
			// The count includes the leading "add" row. Three picture files give 4 children, and a
			// null path or an empty folder gives 1.
			_userListSize = _userFileList.size() + 1;
		}

		public String getUserFName(int index){
			if(index >= (_userListSize - 1) ){
				return null;
			}else{
				return _userFileList.get(index);
			}
		}
		
		// method getChild
		// This method returns the child (drawable resource id) for the given child-position
		// within the given group-position.
		public Object getChild(int groupPosition, int childPosition) {
			Object obj = null;
			switch(groupPosition){
			case 0: obj = TattooDatabase.grafityResid[childPosition]; break;
			case 1: obj = TattooDatabase.japanese[childPosition]; break;
			case 2: obj = TattooDatabase.thaiResId[childPosition]; break;
			case 3: obj = TattooDatabase.tribalResId[childPosition]; break;
			case 4: obj = TattooDatabase.urbanResId[childPosition]; break;
			case 5: obj = TattooDatabase.vineResid[childPosition]; break;
			// Group 6 has no resource ids. Out-of-range groups return Integer 0 instead of null.
			case 6:	obj = null; break;
			default: obj = 0;
			}
				
			return obj;
		}

		// method getChildId
		// This method returns the id for the given child-position within the
		// given group-position.
		// We will just return the position as the id instead of a hash.
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		// method getChildrenCount
		// This method returns the number of child entries for the given
		// group-position.
		public int getChildrenCount(int groupPosition) {
			int size = 0;
			switch(groupPosition){
			case 0: size = TattooDatabase.grafityResid.length; break;
			case 1: size = TattooDatabase.japanese.length; break;
			case 2: size = TattooDatabase.thaiResId.length; break;
			case 3: size = TattooDatabase.tribalResId.length; break;
			case 4: size = TattooDatabase.urbanResId.length; break;
			case 5: size = TattooDatabase.vineResid.length; break;
			case 6:
				size = _userListSize;
				break;
			default:{
				// getPkgInfo returns null for an index it doesn't hold, which leaves the group
				// with no children.
				TattooDatabase.ExtTattooPkg extpkg = TattooCamProActivity.tattooDatabase.getPkgInfo(groupPosition - preInstallPkgNum);
				if(extpkg != null){
					size = extpkg.pkgResIdList.length;
				}
			}
				break;
			}
			
			return size;
		}

		// method getGroup
		// This method returns the group object (resource id array) for the given
		// group-position.
		public Object getGroup(int groupPosition) {
			Object obj;
			switch(groupPosition){
			case 0: obj = TattooDatabase.grafityResid; break;
			case 1: obj = TattooDatabase.japanese; break;
			case 2: obj = TattooDatabase.thaiResId; break;
			case 3: obj = TattooDatabase.tribalResId; break;
			case 4: obj = TattooDatabase.urbanResId; break;
			case 5: obj = TattooDatabase.vineResid; break;
			default: obj = 0;
			}
			return obj;
		}

		// method getGroupId
		// This method returns the id for the given group-position.
		// We will just return the position as the id instead of a hash.
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// method getGroupCount
		// This method returns the number of groups:
		// the pre-installed groups plus the external tattoo packages.
		public int getGroupCount() {
			return TattooCamProActivity.tattooDatabase.getPkgNumber() + preInstallPkgNum;
		}

		// method isChildSelectable
		// if this is not overridden, nothing in the child will look selectable.
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		// method hasStableIds
		// Return true if the same ID always refers to the same object.
		public boolean hasStableIds() {
			return true;
		}

		// holder for groups view
		private class ParentHolder{
			TextView text;
			ImageView icon;
		}
		
		// method getGroupView
		// This method returns the group-view for the given group-postion.
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ParentHolder holder;
			// just inflater if null
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tattoo_parent_group, null);

				holder = new ParentHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.imgGrpIcon);
				holder.text = (TextView) convertView.findViewById(R.id.textGrpName);
				convertView.setTag(holder);
				
			} else {
				holder = (ParentHolder) convertView.getTag();	
			}
			
			if(groupPosition < preInstallPkgNum){
				if(groupPosition == 6){
					holder.icon.setImageResource(R.drawable.user_tab_hd);
					holder.text.setText("USER ADDED DESIGNS");
				}else{
					// The group icon is the first design of that group, whose resource id getChild
					// returns as an Integer.
					holder.icon.setImageResource((Integer) this.getChild(groupPosition, 0));
					holder.text.setText(groups[groupPosition]);
				}
			}else{
				TattooDatabase.ExtTattooPkg extpkg = TattooCamProActivity.tattooDatabase.getPkgInfo(groupPosition - preInstallPkgNum);
				if(extpkg != null){
					holder.icon.setImageDrawable(extpkg.icon);
					holder.text.setText(extpkg.pkgTitle);
				}
			}
						
			return convertView;
		}
		
		// holder for child view
		private class childHolder{
			TextView desc;
			ImageView icon;
		}
		
		// method getChildView
		// This method returns the child-view for the given group-postion.
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			childHolder holder;
			// just inflater if null
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tattoo_list, null);
				
				holder = new childHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.tattooIcon);
				holder.desc = (TextView) convertView.findViewById(R.id.tattListDesc);
				
				convertView.setTag(holder);
			} else {
				holder = (childHolder)convertView.getTag();
			}
			
			
			// Recycled rows may still show a description from an external package, so it is
			// cleared before every bind.
			holder.desc.setText("");
			if(groupPosition < preInstallPkgNum){
				
				if(groupPosition == 6){
					if(childPosition == 0){
						holder.icon.setImageResource(R.drawable.input_add);
					}else{
						Bitmap bm = LoadImage(_userFileList.get(childPosition - 1));
						// Unreadable or undecodable files show a placeholder instead.
						if(bm == null){
							holder.icon.setImageResource(R.drawable.ic_menu_report_image);
						}else{
							holder.icon.setImageBitmap(bm);
						}
					}
				}else{
					holder.icon.setImageResource((Integer) this.getChild(groupPosition, childPosition));
				}
			}else{
				holder.icon.setImageDrawable(TattooCamProActivity.tattooDatabase.getDrawable(groupPosition - preInstallPkgNum, childPosition));
				String desc = TattooCamProActivity.tattooDatabase.getDesc(groupPosition - preInstallPkgNum, childPosition);
				if(desc != null){
					holder.desc.setText(desc);
				}
			}
			
			return convertView;
		}

		private Bitmap LoadImage(String path){
			if(path == null){
				return null;
			}else{
				
				path = _userLibPath + "/" + path;
				
		        BitmapFactory.Options opt = new BitmapFactory.Options();
		        //Decode image size only
		        opt.inJustDecodeBounds = true; 

		        // This bounds-only pass allocates no pixels and only fills outWidth and outHeight.
		        // If the file can't be read, those are -1, the scale works out below 1, and the
		        // sample size is clamped to 1.
		        BitmapFactory.decodeFile(path, opt);

		        int imgw = opt.outWidth;
		        int imgh = opt.outHeight;

		        // Example: a 1200x800 file gives scaleW 12 and scaleH 8, so inSampleSize is 12.
		        // The decoder rounds that down to 8 and yields 150x100. Files under 200 px on both
		        // sides give 1 and load at full size.
		        int scaleW = imgw / 100;
		        int scaleH = imgh / 100;
		        
		        scaleW = (scaleW > scaleH)?scaleW:scaleH;
		        opt.inSampleSize = (scaleW < 1)?1:scaleW;

		        // Once again, set this to false
		        opt.inJustDecodeBounds = false;
		        
		        return BitmapFactory.decodeFile(path, opt);
			}
		}
	}
	
	private static void loadFileFromPath(String pathc, ArrayList<String> libList){
		if(pathc != null){
			if(libList == null){
				libList = new ArrayList<String>();
			}
			
			File dir = new File(pathc);
	
			String[] filelist = dir.list();
			if(filelist != null){
				// Files keep the order dir.list() returns them in. Child positions in group 6
				// index into this list, so it is read only once, here. dir.list() returns null if
				// the path is not a readable directory.
				for(String name:filelist){
					if(isPic(name)){
						libList.add(name);
					}
				}
			}
		}
	}

	private static boolean checkSupportType(String pathc){
		boolean bSupport = false;
		if(pathc != null){
			int dotLoc = pathc.lastIndexOf('.');
			if(dotLoc != -1){
				// compare the extension after the dot
				if(pathc.regionMatches(true, dotLoc + 1, "jpg", 0, 3)||pathc.regionMatches(true, dotLoc + 1, "png", 0, 3)
						||pathc.regionMatches(true, dotLoc + 1, "jpeg", 0, 3) || pathc.regionMatches(true, dotLoc + 1, "gif", 0, 3)){
					
					bSupport = true;
				}
			}
		}
		return bSupport;
	}
	
	static boolean isPic(String fname){
		// Case-insensitive suffix test. regionMatches returns false for a negative offset, so
		// names shorter than the suffix just fail.
		boolean ret = (fname.regionMatches(true, fname.length() - 4, ".jpg", 0, 4) || 
			fname.regionMatches(true, fname.length() - 5, ".jpeg", 0, 5) ||
			fname.regionMatches(true, fname.length() - 4, ".bmp", 0, 4) ||
			fname.regionMatches(true, fname.length() - 4, ".png", 0, 4) ||
			fname.regionMatches(true, fname.length() - 4, ".gif", 0, 4));
		return ret;

	}

	/**
	 * USER CHOICE LISTENER  
	 */
	public interface ITattooChooserListListener {
		public void customDialogEvent(int groupId, int childId, String fName);
	}

	private TattooExpandableListAdapter _tattooAdapter = null;
	
	
}
