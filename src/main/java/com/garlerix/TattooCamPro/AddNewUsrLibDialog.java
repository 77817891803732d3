/*
 * Loads a picture file into an editable ARGB_8888 copy, scaled down so that each side is roughly
 * 252 pixels or more. The user touches the image to sample a color, and clearing then sets the
 * alpha to zero on every pixel that matches that color. OK writes the result as a PNG and passes
 * it to the listener. The constructor wires the buttons and calls LoadImage, and reload calls it
 * again with the same path, which discards any edits. _bmPixel and _picBitmap are kept in step:
 * replacePixel edits the array and then copies it back into the bitmap.
 */
package com.garlerix.TattooCamPro;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garlerix.ImageProcessing.ImageEffect;

import java.io.File;
import java.io.FileOutputStream;

public class AddNewUsrLibDialog extends Dialog
{
	public static interface IAddNewUsrLibDialogListener 
	{
		/**
		 * On success bm is the edited bitmap and error is null. After a failed save, error holds
		 * the message and bm is still the edited bitmap. After a decode failure, bm and filname
		 * are null and both sizes are 0.
		 */
		void onDialogResult(Bitmap bm, int bmw, int bmh, String filname, String error);
	}

	private IAddNewUsrLibDialogListener _returnListnr = null;
	private String _path = null;	
	private String _libDir = null;
	private Button _okButt = null;
	private Button _CclButt = null;
	private CheckBox _saveASChkBox = null;
	private ImageButton _clrPxlButt = null;
	private ImageButton _reloadButt = null;
	private Button _clrPxlSample = null;
	private ImageView _usrLibImg = null;  
	private Bitmap _picBitmap = null;
	private int _imgW, _imgH;	
	/**
	 * Row-major pixel copy of _picBitmap, with _imgW * _imgH entries.
	 */
	private int[] _bmPixel = null;
	private int _currSelColor;
	private ImageEffect _imgFx = new ImageEffect();
	
	public AddNewUsrLibDialog(Context context, String path, IAddNewUsrLibDialogListener returnlistener)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.add_tattoo_lib);
		_returnListnr = returnlistener;
		_path = path;
		_libDir = Prefs.getUserLibPath(context);
		_okButt = (Button)findViewById(R.id.usrLibOKButt);
		_CclButt = (Button)findViewById(R.id.usrLibCclButt);
		_saveASChkBox = (CheckBox)findViewById(R.id.usrSaveChkBox);
		_clrPxlButt = (ImageButton)findViewById(R.id.usrClrPxlButt);
		_reloadButt = (ImageButton)findViewById(R.id.usrReloadButt);
		_clrPxlSample = (Button)findViewById(R.id.usrClrPxlSamp);
		_usrLibImg = (ImageView)findViewById(R.id.usrNewLibImg);
		// Stays disabled until a touch on the image has picked a color.
		_clrPxlButt.setEnabled(false);
		_okButt.setOnClickListener(new android.view.View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{	
				File saveDir,saveFile;
				String outMsg = null;
				String outpath = null;
				// When checked, the file goes into the user library under the source name with its
				// extension swapped for .png, e.g. "rose.jpg" becomes "rose.png". Otherwise one
				// fixed working file is overwritten each time.
				if (_saveASChkBox.isChecked())
				{
					saveDir = new File(_libDir);
					saveFile = new File(saveDir, getFileName((new File(_path)).getName(), true) + ".png");
				}
				else 
				{
					saveDir = new File("/sdcard/TattooCam/Process");
					saveFile = new File(saveDir, "userTatt");
				}				
				try 
				{					
					if (!saveDir.exists())
						saveDir.mkdirs();
					outpath = saveFile.getPath();
					try (FileOutputStream out = new FileOutputStream(saveFile)) {
						_picBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
					}
				} 
				catch (Exception e) 
				{
					outMsg =  "Failed to save tattoo to user library. " + e.getMessage();
				}
				// The listener is called even when saving failed.
				_returnListnr.onDialogResult(_picBitmap, _imgW, _imgH, outpath, outMsg);
				dismiss();
			}
		});
		_CclButt.setOnClickListener(new android.view.View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// Cancel recycles the bitmap without calling the listener.
				doClean();
				dismiss();
			}
		});
		_clrPxlButt.setOnClickListener(new android.view.View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// Disabling again means the next clear needs a fresh pick.
				_clrPxlButt.setEnabled(false);
				replacePixel(_currSelColor, 0x00);
			}
		});
		_reloadButt.setOnClickListener(
				new android.view.View.OnClickListener() 
				{	
					@Override
					public void onClick(View v) 
					{
						if (!LoadImage(_path))
						{
							_returnListnr.onDialogResult(null, 0, 0, null, "Failed to decode :" + _path);
							doClean();
							dismiss();
						}
					}
				}
		);
		// Picks the touched pixel's color as the one to make transparent
		_usrLibImg.setOnTouchListener( new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				ImageView imgv = (ImageView)v;
				int posX, posY;
				int pixel;
				int vw = imgv.getWidth();
				int vh = imgv.getHeight();
				// Maps view coordinates back to image pixels using the larger ratio. E.g. a
				// 504x252 image in a 252x252 view gives sw 2 and sh 1, so scale is 2, and a touch
				// at (100,50) reads pixel (200,100).
				float sw = (float)_imgW / vw;
				float sh = (float)_imgH / vh;
				float scale = sw > sh ? sw : sh;
				
		    	try 
		    	{	
		    		
				 posX = (int) (event.getX() * scale);
				 posY = (int) (event.getY() * scale);
				 
			     // Positions past the right or bottom edge are clamped to the last pixel. A
			     // negative position makes getPixel throw, and the catch leaves the selection
			     // unchanged.
			     posX = (posX >= _imgW) ? _imgW - 1 : posX;
			     posY = (posY >= _imgH) ? _imgH - 1 : posY;
			     
			     pixel = _picBitmap.getPixel(posX, posY);
			     _clrPxlSample.setBackgroundColor(pixel);
			     _currSelColor = pixel;
			     Log.d("DBG1", "IMG=" + _imgW + "x" + _imgH + " pos x=" + posX + " y=" + posY);
			     _clrPxlButt.setEnabled(true);				 
		    	} 
			    catch (Exception e) { }			     
			    			    
			    return false;
			}
		});
		// If the first load fails, the listener gets the error and the dialog is dismissed before
		// any caller shows it.
		if (!LoadImage(path))
		{
			_returnListnr.onDialogResult(null, 0, 0, null, "Failed to decode :" + path);
			doClean();
			dismiss();
		}
	}

	// A picture that failed to load has already closed the dialog; its callers still show it.
	@Override
	public void show()
	{
		if (_picBitmap != null)
			super.show();
	}

@Override
protected void onStop() 
	{
	super.onStop();
	// Only references are dropped here; after OK the bitmap has been passed to the listener.
	_picBitmap = null;
    _bmPixel = null;
	_imgFx = null;
	}

	private void doClean()
	{
		if (_picBitmap != null && !_picBitmap.isRecycled())
			_picBitmap.recycle();
	}

	private void replacePixel(int refColor,int newAlpha) 
	{
    	// Each pixel that ImageEffect.checkDeltaColor accepts against refColor, called with true
    	// and 10, gets newAlpha as its alpha.
    	for(int i = 0;i < _bmPixel.length; i++)
    	{
    		if (_imgFx.checkDeltaColor(_bmPixel[i], refColor,true,10))
    		{	
	    		// Keeps the RGB bits and puts newAlpha in the top byte, e.g. 0xFF336699 with
	    		// newAlpha 0 becomes 0x00336699.
	    		_bmPixel[i] &= 0xFFFFFF;
	    		_bmPixel[i] |= newAlpha << 24;
    		}    			
    	}	
    	_picBitmap.setPixels(_bmPixel, 0, _imgW, 0, 0, _imgW, _imgH);	
    	_usrLibImg.setImageBitmap(_picBitmap);
    	_usrLibImg.invalidate();
	}

	// Returns the name without its extension when incldExt is set
	private String getFileName(String fullname, boolean incldExt)
	{
		if (fullname == null)
			return null;
		if (incldExt)
		{
			// Only the last dot is cut, e.g. "a.b.jpg" becomes "a.b"; a name with no dot comes
			// back whole.
			int idx = fullname.lastIndexOf('.');		
			if (idx == -1) 
				idx = fullname.length();
			return fullname.substring(0, idx);
		}
		return fullname;
	}

	private boolean LoadImage(String path) 
	{
    	if (path == null) 
    		return false;
    	
    	BitmapFactory.Options opts = new BitmapFactory.Options();
    	opts.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(path, opts);
    	int scale = 1;		
    	// The first pass reads only the bounds, so the sample size can be chosen before decoding.
    	// E.g. 1000x600 gives sw 3 and sh 2, so scale is 3.
    	int sw = opts.outWidth / 252;
    	int sh = opts.outHeight / 252;
    	scale = sw > sh ? sw : sh;    	
    	
    	opts.inJustDecodeBounds = false;
    	opts.inSampleSize = scale;
    	Bitmap bm = BitmapFactory.decodeFile(path, opts);    	
    	if (bm == null) 
    		return(false);
    	
    	// GIFs are resized again to the recorded size divided by scale, and the recorded size is
    	// updated to match. If this fails, the bitmap from the decode is kept.
    	if ("image/gif".equals(opts.outMimeType))
    	{
			try 
			{
				Bitmap gifbm = Bitmap.createScaledBitmap(bm, opts.outWidth / scale, opts.outHeight / scale, true);
				bm.recycle();
				bm = gifbm;
				opts.outWidth /= scale;
				opts.outHeight /= scale;				
			} 
			catch (Exception e) { }    		
    	}
		
		// The pixels are copied into a new ARGB_8888 bitmap from createBitmap, so replacePixel can
		// write to it whatever config the decoder chose.
		int pixels[] = new int[opts.outWidth * opts.outHeight];
		
		bm.getPixels(pixels, 0, opts.outWidth, 0, 0, opts.outWidth, opts.outHeight);
		bm.recycle();
		
		// On a reload, the earlier bitmap is recycled before it is replaced.
		if (_picBitmap != null && !_picBitmap.isRecycled())
			_picBitmap.recycle();
		
		_picBitmap = Bitmap.createBitmap(opts.outWidth, opts.outHeight, Bitmap.Config.ARGB_8888);		
		_picBitmap.setPixels(pixels, 0, opts.outWidth, 0, 0, opts.outWidth, opts.outHeight);
		_imgW = opts.outWidth;
		_imgH = opts.outHeight;
		
		_bmPixel = pixels;
		_usrLibImg.setImageBitmap(_picBitmap);
		_usrLibImg.invalidate();
		return true;
    }
}
