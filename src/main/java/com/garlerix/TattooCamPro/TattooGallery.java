package com.garlerix.TattooCamPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.garlerix.filebrowser.FilebrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class TattooGallery extends Activity {
	private ListGalUrbanAdapter urbanAdapter = null;
	private ListGalTribalAdapter _listTribal = null;
	private ListGalThaiAdapter _listThai = null;
	private ListGalVineAdapter vineAdapter = null;
	private ListGalGrafityAdapter _listGrafity = null;
	private ListGalFavoriteAdapter _listFavoriteAdapter = null;
	private ListGalJapaneseAdapter _listJapaneseAdapter = null;
	private ListUserLibAdapter _listUserLib = null;
	private Bitmap _bgBitmap = null;
	/**
	 * Set by a row tap and read in onActivityResult after the directory picker returns. They live
	 * only in this activity instance.
	 */
	private int _selectResId = 0; 
	private String _outFname = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_tattoos);
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.RootView);
		rootLayout.setBackgroundResource(R.drawable.gal_bg);
		
		final ListView listUrban = (ListView) findViewById(R.id.galListUrbanTat);
		final ListView listTribal = (ListView) findViewById(R.id.galListTribalTat);
		final ListView listThai = (ListView) findViewById(R.id.galListThaiTat);
		final ListView listVine = (ListView) findViewById(R.id.galListVineTat);
		final ListView listGrafity = (ListView) findViewById(R.id.galListGrafityTat);
		final ListView listJapanese = (ListView) findViewById(R.id.galListJapanese);
		final ListView favoriteList = (ListView) findViewById(R.id.galListFavTat);
		final ListView userList = (ListView) findViewById(R.id.galListUserTatt);
		
		// Each adapter is built with the activity as context and kept in a field so that onDestroy
		// can drop it.
		urbanAdapter = new ListGalUrbanAdapter(TattooGallery.this);
		listUrban.setAdapter(urbanAdapter);
		_listTribal = new ListGalTribalAdapter(TattooGallery.this);
		listTribal.setAdapter(_listTribal);
		_listThai = new ListGalThaiAdapter(TattooGallery.this);
		listThai.setAdapter(_listThai);
		vineAdapter = new ListGalVineAdapter(TattooGallery.this);
		listVine.setAdapter(vineAdapter);
		_listGrafity = new ListGalGrafityAdapter(TattooGallery.this);
		listGrafity.setAdapter(_listGrafity);
		_listJapaneseAdapter = new ListGalJapaneseAdapter(TattooGallery.this);
		listJapanese.setAdapter(_listJapaneseAdapter);
		_listUserLib = new ListUserLibAdapter(TattooGallery.this);
		userList.setAdapter(_listUserLib);

		listUrban.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
				// The row position indexes the same array the adapter counts, so each list and its
				// array must stay in step.
				_selectResId = TattooDatabase.urbanResId[position];
				// The file prefix follows the tab label ("Tribal 1"), not the adapter name.
				_outFname = "TattooCam_Tribal_" + position;
				showDialog(SHOW_SAVE_TATTOO_DIALOG);
			}
		});
		listTribal.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
				_selectResId = TattooDatabase.tribalResId[position];
				_outFname = "TattooCam_Tribal2_" + position;
				showDialog(SHOW_SAVE_TATTOO_DIALOG);
			}
		});
		listThai.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
				_selectResId = TattooDatabase.thaiResId[position];
				_outFname = "TattooCam_Thai_" + position;
				showDialog(SHOW_SAVE_TATTOO_DIALOG);
			}
		});
		listVine.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
				_selectResId = TattooDatabase.vineResid[position];
				_outFname = "TattooCam_Vine_" + position;
				showDialog(SHOW_SAVE_TATTOO_DIALOG);
			}
		});
		listGrafity.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
				_selectResId = TattooDatabase.grafityResid[position];
				_outFname = "TattooCam_Mixed_" + position;
				showDialog(SHOW_SAVE_TATTOO_DIALOG);
			}
		});
		listJapanese.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
				_selectResId = TattooDatabase.japanese[position];
				_outFname = "TattooCam_Jap_" + position;
				showDialog(SHOW_SAVE_TATTOO_DIALOG);
			}
		});
		

		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabs = (TabHost) findViewById(R.id.TabHostGal);
		// setup() is required before addTab when the TabHost is found with findViewById rather
		// than supplied by a TabActivity.
		tabs.setup();
		// Fully transparent white
		tabs.setBackgroundColor(0x00FFFFFF);
		tabs.getTabWidget().setBackgroundColor(Color.BLACK);
		// Urban

		TabHost.TabSpec spec1 = tabs.newTabSpec("urban");
		// Tab content IDs name the ListViews set up above, and each must lie inside this TabHost's
		// content frame.
		spec1.setContent(R.id.galListUrbanTat);
		spec1.setIndicator("Tribal 1", res.getDrawable(R.drawable.tab_urban));
		tabs.addTab(spec1);
		// Tribal
		TabHost.TabSpec spec2 = tabs.newTabSpec("Tribal");
		spec2.setContent(R.id.galListTribalTat);
		spec2.setIndicator("Tribal 2", res.getDrawable(R.drawable.tribal_tab));
		tabs.addTab(spec2);

		// Thai
		TabHost.TabSpec spec3 = tabs.newTabSpec("Thai");
		spec3.setContent(R.id.galListThaiTat);
		spec3.setIndicator("Thai", res.getDrawable(R.drawable.tab_thai));
		tabs.addTab(spec3);

		// Vine
		TabHost.TabSpec spec4 = tabs.newTabSpec("vine");
		spec4.setContent(R.id.galListVineTat);
		spec4.setIndicator("Vine", res.getDrawable(R.drawable.tab_vine));
		tabs.addTab(spec4);

		// Grafity
		TabHost.TabSpec spec5 = tabs.newTabSpec("Grafity");
		spec5.setContent(R.id.galListGrafityTat);
		spec5.setIndicator("Mixed", res.getDrawable(R.drawable.grafity_tab));
		tabs.addTab(spec5);

		// Japanese
		TabHost.TabSpec spec6 = tabs.newTabSpec("Japanese");
		spec6.setContent(R.id.galListJapanese);
		spec6.setIndicator("Japanese", res.getDrawable(R.drawable.tab_japanese));
		tabs.addTab(spec6);
		
		//User Library
		TabHost.TabSpec specUser = tabs.newTabSpec("User");
		specUser.setContent(R.id.galListUserTatt);
		specUser.setIndicator("User", res.getDrawable(R.drawable.user_tab));
		tabs.addTab(specUser);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This runs after super.onDestroy(). The adapters are then dropped so their inflaters and
		// lists go with them.
		this.unbindDrawables(findViewById(R.id.RootView));
		urbanAdapter = null;
		_listTribal = null;
		_listThai = null;
		vineAdapter = null;
		_listGrafity = null;
		_listFavoriteAdapter = null;
		_listJapaneseAdapter = null;
		_listUserLib = null;
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Detaches background drawables from their views, depth first, so that no drawable's callback
	 * still points at a view after the activity ends. Children are visited before their parent
	 * removes them.
	 */
	private void unbindDrawables(View view) {
	    if( view.getBackground() != null )
	      view.getBackground().setCallback(null);

	    if( view instanceof ViewGroup ) {
	      for(int i=0; i<((ViewGroup)view).getChildCount(); i++) {
	        unbindDrawables( ((ViewGroup)view).getChildAt(i) );
	      }
	      // ListView and other AdapterView subclasses throw UnsupportedOperationException from
	      // removeAllViews, so that failure is ignored and the walk goes on.
	      try{
	      ( (ViewGroup)view ).removeAllViews();
	      }
	      catch(UnsupportedOperationException e){
	    	  e.getMessage();
	      }
	    }

	  }
	
	private final int SHOW_SAVE_TATTOO_DIALOG = 0;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_SAVE_DIR_REQ:
			if (resultCode == RESULT_OK && data != null) {
				Bitmap bm = null;
				Bitmap drawBm = null;
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					bm = BitmapFactory.decodeResource(getResources(), _selectResId, opt);
					if (bm == null) {
						// Returning here still runs the finally block, which recycles only what
						// was created.
						return;
					}
					drawBm = Bitmap.createBitmap(1024, 768,
							Bitmap.Config.RGB_565);
					// Draw the design centered on a white 1024x768 page.
					Canvas cv = new Canvas(drawBm);
					Matrix resMtx = new Matrix();
					float scale = 1.0f;
					// Fit the design into 1000x750, which leaves at least 12 px free on each side
					// horizontally and 9 px vertically. For a 500x500 design, scale_x is 2.0 and
					// scale_y is 1.5, so scale is 1.5 and the design is drawn at 750x750.
					float scale_x = (1000.0f / opt.outWidth);
					float scale_y = (750.0f / opt.outHeight);
					if (scale_x < scale_y) {
						scale = scale_x;
					} else {
						scale = scale_y;
					}
					resMtx.postScale(scale, scale);
					// These offsets centre the scaled design. For 750x750 they are left (1024 -
					// 750) / 2 = 137 and top (768 - 750) / 2 = 9. The scale is applied before the
					// translate, so the offsets are in output pixels.
					int left = (1024 - (int) (opt.outWidth * scale)) / 2;
					int top = (768 - (int) (opt.outHeight * scale)) / 2;
					resMtx.postTranslate(left, top);
					// The new RGB_565 bitmap starts black and has no alpha, so the white fill must
					// come before the design is drawn. Transparent parts of the design then show
					// white.
					cv.drawColor(Color.WHITE);
					cv.drawBitmap(bm, resMtx, null);
					// The picked directory arrives as the path of the result URI. The file name is
					// the one stored when the list row was tapped, with ".jpg" appended.
					File outFile = new File(data.getData().getPath(), _outFname + ".jpg");
					try (FileOutputStream out = new FileOutputStream(outFile)) {
						drawBm.compress(Bitmap.CompressFormat.JPEG, 80, out);
					}
					Toast.makeText(TattooGallery.this, "Tattoo design picture saved at " + data.getData().getPath() + "/" + _outFname + ".jpg", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(TattooGallery.this, "Error while saving to " + data.getData().getPath() + "/" + _outFname + ".jpg. " + e.getMessage(), Toast.LENGTH_LONG).show();
				} finally {
					// Both bitmaps are recycled on every path, whether the save succeeds or fails.
					// The 1024x768 page is never kept.
					if (bm != null && bm.isRecycled() == false) {
						bm.recycle();
					}
					if (drawBm != null && drawBm.isRecycled() == false) {
						drawBm.recycle();
					}
				}
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog = null;
		// showDialog creates the dialog once per id and reuses it afterwards. Any other id returns
		// null.
		switch (id) {
		case SHOW_SAVE_TATTOO_DIALOG:
			AlertDialog saveDialog = new AlertDialog.Builder(TattooGallery.this).setMessage("Save a printable picture of this tattoo design?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
		            	Intent intent = new Intent(TattooGallery.this, FilebrowserActivity.class);
		         		// The intent goes to the explicit FilebrowserActivity component, and the
		         		// action asks it for a directory.
		         		intent.setAction("org.openintents.action.PICK_DIRECTORY");
		         		startActivityForResult(intent, PICK_SAVE_DIR_REQ);
		         		dialog.dismiss();
		            }
		          })
		        .setNegativeButton("No", new DialogInterface.OnClickListener(){
		        	public void onClick(DialogInterface dialog, int whichButton) {
		        		dialog.dismiss();
		        	}
		          })
		          .create();
				return saveDialog;
		}
		return dialog;
	}

	/**
	 * This adapter takes its rows from its own eight-entry array of resource IDs rather than from
	 * TattooDatabase.
	 */
	private static class ListGalFavoriteAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int[] vineResid = { 
				R.drawable.v1,
				R.drawable.v2, 
				R.drawable.v3, 
				R.drawable.v4,
				R.drawable.v5, 
				R.drawable.v6, 
				R.drawable.v7, 
				R.drawable.v8,
		};

		public ListGalFavoriteAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		protected void finalize() throws Throwable {
			super.finalize();
			mInflater = null;
		}

		/**
		 * The number of items in the list is determined by the number of
		 * tattoo designs in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return vineResid.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// The holder is attached only when a row is inflated. Recycled rows already carry it
			// in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gal_tattoo_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.galTattooIcon);
					convertView.setTag(holder);
			}
			holder  = (ViewHolder) convertView.getTag();
			holder.icon.setImageResource(vineResid[position]);
			return convertView;
		}

		static class ViewHolder {
			ImageView icon;
		}
	}

	private static class ListGalGrafityAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListGalGrafityAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		protected void finalize() throws Throwable {
			super.finalize();
			mInflater = null;
		}

		/**
		 * The number of items in the list is determined by the number of
		 * tattoo designs in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return TattooDatabase.grafityResid.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gal_tattoo_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.galTattooIcon);
							convertView.setTag(holder);
			}
			holder  = (ViewHolder) convertView.getTag();
			holder.icon.setImageResource(TattooDatabase.grafityResid[position]);
			return convertView;
		}

		static class ViewHolder {
			ImageView icon;
		}
	}

	private static class ListGalJapaneseAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListGalJapaneseAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		protected void finalize() throws Throwable {
			super.finalize();
			mInflater = null;
		}

		/**
		 * The number of items in the list is determined by the number of
		 * tattoo designs in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return TattooDatabase.japanese.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gal_tattoo_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.galTattooIcon);
							convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.icon.setImageResource(TattooDatabase.japanese[position]);
			return convertView;
		}

		static class ViewHolder {
			ImageView icon;
			ImageButton save;
		}
	}

	private static class ListGalThaiAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListGalThaiAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		protected void finalize() throws Throwable {
			super.finalize();
			mInflater = null;
		}

		/**
		 * The number of items in the list is determined by the number of
		 * tattoo designs in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return TattooDatabase.thaiResId.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gal_tattoo_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.galTattooIcon);
							convertView.setTag(holder);
			}
			holder  = (ViewHolder) convertView.getTag();
			holder.icon.setImageResource(TattooDatabase.thaiResId[position]);
			return convertView;
		}

		static class ViewHolder {
			ImageView icon;
		}
	}

	private static class ListGalTribalAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListGalTribalAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		protected void finalize() throws Throwable {
			super.finalize();
			mInflater = null;
		}

		/**
		 * The number of items in the list is determined by the number of
		 * tattoo designs in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return TattooDatabase.tribalResId.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gal_tattoo_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.galTattooIcon);
					convertView.setTag(holder);
			}
			holder  = (ViewHolder) convertView.getTag();
			holder.icon.setImageResource(TattooDatabase.tribalResId[position]);
			return convertView;
		}

		static class ViewHolder {
			ImageView icon;
		}
	}

	private static class ListGalUrbanAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListGalUrbanAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		protected void finalize() throws Throwable {
			super.finalize();
			mInflater = null;
		}

		/**
		 * The number of items in the list is determined by the number of
		 * tattoo designs in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return TattooDatabase.urbanResId.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gal_tattoo_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.galTattooIcon);
					convertView.setTag(holder);
			}
			holder  = (ViewHolder) convertView.getTag();
			holder.icon.setImageResource(TattooDatabase.urbanResId[position]);
			return convertView;
		}

		static class ViewHolder {
			ImageView icon;
		}
	}

	private static class ListGalVineAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListGalVineAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		protected void finalize() throws Throwable {
			super.finalize();
			mInflater = null;
		}

		/**
		 * The number of items in the list is determined by the number of
		 * tattoo designs in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return TattooDatabase.vineResid.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gal_tattoo_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.galTattooIcon);
					convertView.setTag(holder);
			}
			holder  = (ViewHolder) convertView.getTag();
			holder.icon.setImageResource(TattooDatabase.vineResid[position]);
			return convertView;
		}

		static class ViewHolder {
			ImageView icon;
		}
	}

	private static class ListUserLibAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private ArrayList<String> _fileList = new ArrayList<String>();
		private String _userLibPath = null;
		private int _listSize;

		public ListUserLibAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			_userLibPath = Prefs.getUserLibPath(context);
			LoadFileFromPath(_userLibPath, _fileList);
			// The count is fixed when the adapter is built. Pictures added to the folder later
			// appear only with a new adapter.
			_listSize = _fileList.size();
		}

		protected void finalize() throws Throwable {
			super.finalize();
			mInflater = null;
			_fileList = null;
			_userLibPath = null;
		}

		/**
		 * The number of items in the list is determined by the number of
		 * pictures found in the user library folder.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return _listSize;
		}

		/**
		 * Just returning the index is sufficent to get at the data.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the list index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}
		
		public String getItemName(int position) {
			// Positions past the end give null. A negative position is not checked and reaches
			// ArrayList.get.
			return position > _listSize-1 ? null : _fileList.get(position);
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gal_tattoo_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.galTattooIcon);
					convertView.setTag(holder);
			}
			holder  = (ViewHolder) convertView.getTag();
			// Each call decodes the file again, and no bitmap is kept between rows. When decoding
			// fails, the row shows a placeholder icon.
			Bitmap bm = LoadImage(_fileList.get(position));
			if(bm == null){
				holder.icon.setImageResource(R.drawable.ic_menu_report_image);
			}
			else{
				holder.icon.setImageBitmap(bm);
			}
			return convertView;
		}
		
		// Load a downsampled thumbnail of a picture in the user library folder
		private Bitmap LoadImage(String fname){
			if(fname == null){
				return null;
			}
			String imgPath = _userLibPath + "/" +fname;
			// Use BitmapFactory.Options to get image dimensions
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, opt);
			int imgw = opt.outWidth;
			int imgh = opt.outHeight;
			// The sample size is the larger of width/100 and height/100, and at least 1, so the
			// thumbnail's larger side ends near 100 px. A 1600x1200 picture gives 16 and 12, so 16
			// is used and the thumbnail is 100x75. A picture under 100 px on both sides gives 0,
			// which is raised to 1.
			int nScale = imgw/100;
			int nhScale = imgh/100;
			if(nScale <= nhScale){
				nScale = nhScale;
			}
			nScale = nScale < 1 ? 1 : nScale;
			opt.inSampleSize = nScale;
			opt.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(imgPath, opt);
		}
		
		static class ViewHolder {
			ImageView icon;
		}
	}
	
	// OpenIntent directory picker request code
	private final int PICK_SAVE_DIR_REQ = 0;
		
	private static int randRate(){
		Random randGen = new Random();
		return randGen.nextInt(5);
	}
	
	private static void LoadFileFromPath(String path, ArrayList<String> inList){
		// A null path leaves the caller's list as it was.
		if(path == null){
			return;
		}
		if(inList == null){
			inList = new ArrayList<String>();
		}
		File fobj = new File(path);
		// File.list() returns null when the path is not a readable directory, and the list is then
		// left as it was.
		String list[] = fobj.list();
		if(list != null){
			int len = list.length;
			for(int i = 0; i < len; i++){
				if(isPic(list[i])){
					inList.add(list[i]);
				}
			}
		}
	}
		
	/**
	 * This is a case-insensitive check of the three characters after the last dot. A null name, or
	 * one with no dot, gives false.
	 */
	private static boolean checkSupportType(String fname){
		boolean suppType = false;
		if(fname != null){
			int indx = fname.lastIndexOf('.');
			if(indx == -1){
				return suppType;
			}
			// Compare the extension that follows the dot
			if(fname.regionMatches(true, indx + 1, "jpg", 0, 3) || 
					fname.regionMatches(true, indx + 1, "png", 0, 3) ||
					fname.regionMatches(true, indx + 1, "jpeg", 0, 3) ||
					fname.regionMatches(true, indx + 1, "gif", 0, 3)){
				suppType = true;
			}
		}
		return suppType;
	}

	/**
	 * This is a case-insensitive suffix match on .jpg, .jpeg, .bmp, .png or .gif. A name shorter
	 * than the suffix gives a negative offset, which regionMatches treats as no match. A null name
	 * is not handled.
	 */
	static boolean isPic(String fname) {
		boolean ret = false;
		// Get extension and verify it's a picture
		if (fname.regionMatches(true, fname.length() - 4, ".jpg", 0, 4) 
				|| fname.regionMatches(true, fname.length() - 5, ".jpeg", 0, 5)
				|| fname.regionMatches(true, fname.length() - 4, ".bmp", 0, 4)
				|| fname.regionMatches(true, fname.length() - 4, ".png", 0, 4)
				|| fname.regionMatches(true, fname.length() - 4, ".gif", 0, 4)) {
			ret = true;
		}
		return ret;
	}
}
