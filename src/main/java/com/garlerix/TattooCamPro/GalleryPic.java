/*
 * Shows the JPEG pictures of one folder full screen, with a strip of thumbnails and share and
 * delete buttons laid over them. onCreate loads the list of paths, builds the thumbnail adapter
 * from it, and shows either the picture named by the starting intent or the first one. Each pick
 * in the strip decodes that picture again as the background. A worker thread started in onResume
 * posts a tick about once a second to a main-thread handler, which counts _timeout down and hides
 * the strip and buttons at zero, while touches and clicks reset the count. _pictureList,
 * _bitmapGalList and _currPicIdx are shared by the listeners, the delete dialog and the adapter,
 * and both lists are kept the same length.
 */
package com.garlerix.TattooCamPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class GalleryPic extends Activity implements Runnable{

	/**
	 * Set in onResume and cleared in onPause; the worker loop runs only while it is true, and
	 * volatile lets the worker thread see the change.
	 */
	private volatile boolean 	_isRunning;
	private ImageAdapter 		_imageAdapter;
	private ImageView 			_bgImage;
	private Bitmap				_imageBitmap = null;
	/**
	 * Full paths in the order listFiles returned them; positions here are the positions used by
	 * the strip, the adapter and _currPicIdx.
	 */
	private List <String> 		_pictureList = new ArrayList<String>();
	private Gallery 			_gallery;
	private Uri					_intentData;
	/**
	 * One slot per entry of _pictureList, filled with nulls in onCreate, trimmed at the same index
	 * on delete and recycled in onDestroy.
	 */
	private List<Bitmap>		_bitmapGalList;
	/**
	 * The worker currently meant to run; run compares itself against this field on every pass.
	 */
	private volatile Thread		_thread;
	/**
	 * Number of handler ticks, each about one second, before the strip and menu hide, so roughly
	 * ten seconds without input.
	 */
	private final int GAL_GRID_TIMEOUT = 10;
	private int					_timeout = GAL_GRID_TIMEOUT;
	private ImageButton 		_shareMenu;
	private ImageButton 		_delMenu;
	private LinearLayout		_menuHolder;
	private LayoutInflater  	layoutInflater 	= null;
	/**
	 * Index into _pictureList of the picture in the background; share and delete both act on it.
	 */
	private int 				_currPicIdx 	= 0;
	final private int 			DIALOG_DELETE_PIC 	= 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gallery);
		getMemInfo();
		layoutInflater = LayoutInflater.from(getBaseContext());
				
		// The menu layout is added over the main content, so views from both layouts are found by
		// findViewById below.
		View galMenu = layoutInflater.inflate(R.layout.gallery_menu, null);
		LayoutParams layoutParamsControl = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addContentView(galMenu, layoutParamsControl);

		_shareMenu = (ImageButton) findViewById(R.id.galMenuShare);
		_delMenu   = (ImageButton) findViewById(R.id.galMenuDel);
		_menuHolder = (LinearLayout) findViewById(R.id.galLOMenuHolder);
		_bgImage = (ImageView) findViewById(R.id.galleryBG);
		_gallery = (Gallery) findViewById(R.id.gallery);
		
		_delMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				_timeout = GAL_GRID_TIMEOUT;
				if(_pictureList.size() == 0)
					return;
				// Built anew each time, so the question names the picture shown now.
				removeDialog(DIALOG_DELETE_PIC);
				showDialog(DIALOG_DELETE_PIC);
			}
		});
		
		
		/* share current picture using other android apps */
		_shareMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				_timeout = GAL_GRID_TIMEOUT;
				if(_pictureList.size() == 0)
					return;
				Intent share = new Intent(Intent.ACTION_SEND); 
				share.setType("image/jpeg");
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + _pictureList.get(_currPicIdx))); 
				startActivity(Intent.createChooser(share, "Share photo via")); 					
			}
		});
				
		// Must be read before loadPictureList, which lists the folder of this file when it is
		// present.
		_intentData = getIntent().getData();		
		loadPictureList();		
		// Pre-filled with nulls so it has one slot per path and remove(index) on delete stays in
		// step with _pictureList.
		_bitmapGalList = new ArrayList<Bitmap>(_pictureList.size());
		int listsize = _pictureList.size();
		for(int i = 0; i < listsize; i++){
			_bitmapGalList.add(i, null);
		}
		_imageAdapter = new ImageAdapter(this);
		_gallery.setAdapter(_imageAdapter);
		_gallery.setOnItemClickListener(new OnItemClickListener() {
			
			public void onItemClick(AdapterView parent, View v, final int position, long id) {
				// Shows the 1-based position, e.g. the third of five pictures gives [3/5].
				Toast.makeText(GalleryPic.this, "[" + (position + 1) + "/" + _pictureList.size() + "]", Toast.LENGTH_SHORT).show();
				_currPicIdx = position;
				setPictureImage(position);	
				_timeout = GAL_GRID_TIMEOUT;
			}

		});
		
		_gallery.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View arg0, MotionEvent arg1) {
				_timeout = GAL_GRID_TIMEOUT;
				return false;
			}
		});

		// With no pictures nothing is decoded and the background stays empty.
		if(_pictureList.size() > 0) {
			if(_intentData != null) {	
				_currPicIdx = getFileIndex();
				setPictureImage(_currPicIdx);
			} else {
				setPictureImage(0);		
				_currPicIdx = 0;
			}
		}
	
		_bgImage.setOnClickListener(new OnClickListener() {				
			public void onClick(View arg0) {
				// A tap on the picture only brings the strip back after the timer has hidden it;
				// otherwise the tap does nothing.
				if(!_gallery.isShown()) {
					_gallery.setVisibility(View.VISIBLE);
					_gallery.startLayoutAnimation();
					_menuHolder.setVisibility(View.VISIBLE);
					_menuHolder.startLayoutAnimation();
					_timeout = GAL_GRID_TIMEOUT;
				}
			}
		});
	}

	private void getMemInfo() {
	}
	
	/**
	 * Matches the intent file's name against each path with contains and returns the first hit,
	 * falling back to 0 when nothing matches or there is no intent data.
	 */
	private int getFileIndex() {
		String arg_uri_path = "";
		if(_intentData != null) {	
			File file = new File(_intentData.getPath());
			arg_uri_path = file.getName();
			int size = _pictureList.size();
			for(int i = 0; i < size; i++) {
				if(_pictureList.get(i).contains(arg_uri_path)) 
					return i;
			}					
		}
		return 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		_isRunning = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		_isRunning = true;
		// A fresh thread is made on every resume, so isAlive is false here and start always runs.
		_thread = new Thread(this);
		if(!_thread.isAlive())
			_thread.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getMemInfo();
			
		// Recycles the bitmaps held by the thumbnail views before the views are cleared; the cast
		// expects each child to show a BitmapDrawable.
		if(_gallery != null) {
			int cc = _gallery.getChildCount();
			int i = 0;
			for( i = 0; i < cc; i++ ) {
				BitmapDrawable dw = (BitmapDrawable) ((ImageView)_gallery.getChildAt(i)).getDrawable();
				if(dw != null) {
					Bitmap bm = dw.getBitmap();
					if(bm != null) {
						if(! bm.isRecycled())
							bm.recycle();
					}
				}
				unbindDrawables(_gallery.getChildAt(i));
			}
			// removeAllViewsInLayout is used because Gallery, as an AdapterView, rejects
			// removeAllViews.
			_gallery.removeAllViewsInLayout();
		}
		if(_imageBitmap != null)
			_imageBitmap.recycle();
		_imageBitmap = null;
		_bgImage.setImageBitmap(null);		

		{
			int sizegal = _bitmapGalList.size();
			for(int i = 0; i < sizegal; i++) {
				Bitmap bm = _bitmapGalList.get(i);
				if(bm != null) {
					try {
						if(! bm.isRecycled())
							bm.recycle();
					} catch(Exception e) {
						e.getMessage();
					}
				}
			}
		}
		_bitmapGalList.clear();
		_bitmapGalList = null;

		// Clears background callbacks through both inflated layouts so the drawables no longer
		// point back at these views.
		unbindDrawables(findViewById(R.id.RootView) );
		
		unbindDrawables(findViewById(R.id.RootViewGalMenu) );
		_imageAdapter = null;
		_bgImage = null;
		_pictureList = null;
		_thread = null;
		_gallery = null;
		layoutInflater = null;
		_intentData = null;
		
		unbindDrawables(_menuHolder); _menuHolder = null;
		unbindDrawables(_shareMenu); 
		{
			// Its bitmap belongs to the resources' cache, which the next screen reuses: not recycled.
			BitmapDrawable dw = (BitmapDrawable) _shareMenu.getDrawable();
			if(dw != null) {
				dw.setCallback(null);
			}
		}
		_shareMenu = null;
		unbindDrawables(_delMenu); 
		{
			// Its bitmap belongs to the resources' cache, which the next screen reuses: not recycled.
			BitmapDrawable dw = (BitmapDrawable) _delMenu.getDrawable();
			if(dw != null) {
				dw.setCallback(null);
			}
		}
		_delMenu = null;
		System.gc();					
		getMemInfo();	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch(id) {
	    case DIALOG_DELETE_PIC:
	    	String msg = "Are you sure want to delete " + _pictureList.get(_currPicIdx) + " ?";
	    	dialog = new AlertDialog.Builder(GalleryPic.this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle("Confirm delete")
            .setMessage(msg)
            .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Deletes the file if present, then removes the same index from both lists so
                	// the adapter count and the slots stay aligned.
                	File file = new File(_pictureList.get(_currPicIdx));
                	if(file.exists()) {
                		file.delete();
                	}
                	dialog.dismiss();
                	_pictureList.remove(_currPicIdx);
        			_bitmapGalList.remove(_currPicIdx);
        			_imageAdapter.notifyDataSetChanged();
        			_gallery.invalidate();
        			if(_pictureList.size() > 0) {
        				// Clamps after the last entry is removed: deleting index 4 of five leaves
        				// four pictures, so the index moves to 3.
        				if(_currPicIdx >= _pictureList.size()) 
        					_currPicIdx = _pictureList.size() - 1;
        				setPictureImage(_currPicIdx);					
        			} else { // if picture not remained, finish current activity
        				// The screen closes once no picture is left.
        				finish();
        			}
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            })
            .create();			
	     // The delete case falls into the empty default, so an unknown id returns null.
	     default:
	    }
	    return dialog;
	}
		
	/**
	 * Walks the view tree depth first, detaching each background drawable and emptying each group.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	    	view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	        unbindDrawables(((ViewGroup) view).getChildAt(i));
	      }
	      // AdapterView subclasses throw UnsupportedOperationException from removeAllViews; that
	      // case is ignored and its children stay attached.
	      try {
	    	  ((ViewGroup) view).removeAllViews();	
	      } catch(UnsupportedOperationException e) {
	    	  e.getMessage();
	      }
	    }
	}

	void loadPictureList()
	{
		_pictureList.clear();
		
		File saveDir;
		
		String conf = Prefs.getSavedPath(this);
		// A saved path under /sdcard becomes relative to the external storage root: /sdcard alone
		// gives an empty folder name, and /sdcard/pics gives pics after the first eight characters
		// are dropped.
		if(conf.length() == 7 && conf.equals("/sdcard")) {
			conf = "";
		} else if((conf.length() > 7) && (conf.substring(0, 7).equals("/sdcard"))) {
			conf = conf.substring(8, conf.length());
		}
		
		// Folder choice in order: the folder of the file passed in the intent, then the system
		// gallery when that preference is on, else the saved path under external storage.
		if(_intentData != null) {
			File argFName = new File(_intentData.getPath());
			saveDir = new File(argFName.getParent());
		} else if (Prefs.getIsSaveInGal(this))
			saveDir = new File(TattooCamProActivity.getSystemGalleryPath());
		else
			saveDir = new File(Environment.getExternalStorageDirectory(), conf);
		
		// Created when missing; if listing still fails, listFiles returns null and the list stays
		// empty.
		if(!saveDir.exists())
			saveDir.mkdirs();
		
		File [] files = saveDir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						// Keeps names longer than four characters that end in .jpg in any letter
						// case, e.g. A.JPG but not a bare .jpg.
						return (filename.length() > 4) ? filename.regionMatches(true, (filename.length() - 4),".jpg",0,4) : false;
					}
		});
		
		if(files != null) {
			for(int i = 0; i < files.length; i++) {
				_pictureList.add(files[i].getPath());
			}
		}
		
	}

	/**
	 * Decodes in two passes: bounds only, then pixels at a power-of-two sample size chosen so the
	 * halved area is at most 409920 pixels.
	 */
	void setPictureImage(int position) {
		BitmapFactory.Options decodeOp = new BitmapFactory.Options();
	    decodeOp.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(_pictureList.get(position), decodeOp);
	    
	    int width_tmp = decodeOp.outWidth, height_tmp = decodeOp.outHeight;
	    int scale = 1;
	    // Example: 2048x1536 is 3145728 pixels, 1024x768 is 786432 and 512x384 is 196608, so scale
	    // ends at 4.
	    while(width_tmp * height_tmp > 409920) {
	        width_tmp /= 2; 
	        height_tmp /= 2;
	        scale *= 2;
	    }

	    decodeOp.inJustDecodeBounds = false;
	    decodeOp.inSampleSize = scale;
	    decodeOp.inPurgeable = true;
	    
	    // The old background bitmap is recycled before the new decode, so only one full picture is
	    // held at a time.
	    if(_imageBitmap != null)
	    	_imageBitmap.recycle();
	    
	    _imageBitmap = BitmapFactory.decodeFile(_pictureList.get(position), decodeOp);
	    _bgImage.setImageBitmap(_imageBitmap);
	    decodeOp = null;	
	}
		
	/**
	 * Supplies 120x120 thumbnails for the strip, decoding each from its path every time a view is
	 * requested; the position serves as both item and id.
	 */
	public class ImageAdapter extends BaseAdapter{
		int mGalleryItemBackground;
		private Context mContext = null;
		
		public ImageAdapter(Context c) {
			// Reads the first attribute of the styleable as the item background resource, 0 when
			// unset.
			TypedArray a = obtainStyledAttributes(R.styleable.HelloGallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}
		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			mContext = null;
			mGalleryItemBackground = 0;
		}
		
		int lastPos = -1;
		
		public int getCount() {
			return _pictureList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {			
			ImageView imageView;
			
			// Reuses a recycled view when one is given, and sets size, scaling and background only
			// on new views.
			if(convertView == null) {
				imageView = new ImageView(getApplicationContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new Gallery.LayoutParams(120, 120));
				imageView.setBackgroundResource(mGalleryItemBackground);
			} else {
				imageView = (ImageView) convertView;
			}
			
			{
				Bitmap picSlot = null;
				
				BitmapFactory.Options decodeOp = new BitmapFactory.Options();
				decodeOp.inJustDecodeBounds = true;
			    BitmapFactory.decodeFile(_pictureList.get(position), decodeOp);
			    
			    int width_tmp = decodeOp.outWidth, height_tmp = decodeOp.outHeight;
			    int scale = 1;
			    // Same halving as for the full picture but down to at most 50000 pixels, e.g.
			    // 640x480 goes to 320x240 and then 160x120, giving scale 4.
			    while(width_tmp * height_tmp > 50000) {
			        width_tmp /= 2; 
			        height_tmp /= 2;
			        scale *= 2;
			    }

			    decodeOp.inJustDecodeBounds = false;
			    decodeOp.inSampleSize = scale;
			    decodeOp.inPurgeable = true;
			    decodeOp.inInputShareable = true;
			    
			    try {
			    	// Any exception other than running out of memory makes getView return null
			    	// instead of a view.
			    	picSlot = BitmapFactory.decodeFile(_pictureList.get(position), decodeOp);
			    } catch(OutOfMemoryError e) {
			    	// thumbnail stays empty when memory runs out
			    } catch(Exception e) {
			    	return null;
			    }
			    imageView.setImageBitmap(picSlot);
			    decodeOp = null;
			    
			}	
			return imageView;
		}
	}	

	/**
	 * Sleeps 10 ms per pass and sends a tick on every hundredth pass, about once a second; an
	 * interruption is printed and the loop goes on.
	 */
	public void run() {
		int i = 0;
		// A thread that a later resume replaced stops too.
		while(_isRunning && _thread == Thread.currentThread()) {				
			i++;
			try {
				if((i % 100) == 0) {
					i = 1;
					_threadHandler.sendEmptyMessage(0);
				}
				
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
	}
	private Handler _threadHandler;
	
	{
		// Created in an instance initializer while the activity is constructed on the main thread,
		// so ticks are handled there and may touch the views.
		_threadHandler = new Handler() {
 
			public void handleMessage(Message msg) {
				if(_timeout > 0)
					_timeout--;
				// Once at zero the count stays there, and every later tick hides the views again
				// until a touch resets it.
				if(_timeout == 0) {
					_gallery.setVisibility(View.GONE);
					_menuHolder.setVisibility(View.GONE);
				}
			}
		};
	}	
}
