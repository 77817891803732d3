/*
 * Lets the user place a tattoo image over a photo, adjust it, and save the two merged as a JPEG.
 * The photo is decoded at about screen resolution and shown through _picMatrix. The tattoo sits in
 * a second ImageView, and buttons and touch gestures change its matrix. _tattooBM, _tattooCanvas
 * and the untinted copy in _tattooPixel (_tattW by _tattH) are replaced together whenever a tattoo
 * is loaded, recoloured or baked for erasing. Saving draws both layers into one bitmap whose short
 * side is 720 px, writes it, opens PicPreview and finishes; choosing another tattoo can first
 * flatten the current one into the photo.
 */
package com.garlerix.TattooCamPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.garlerix.ImageProcessing.ColorEffect;
import com.garlerix.TattooCamPro.AddNewUsrLibDialog.IAddNewUsrLibDialogListener;
import com.garlerix.TattooCamPro.TattooChooserList.ITattooChooserListListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditPicture extends Activity {
	/**
	 * Request code passed to startActivityForResult when adding a user tattoo, and matched again
	 * in onActivityResult.
	 */
	private static final int SELECT_PICTURE = 1;
	
	private LayoutInflater controlInflater = null;
	private LinearLayout _controlPanel;
	private ImageButton _rotateButt, _transButt, _pickTattButt, _okButt, _hueButt, _mirrorButt, _cancelButt; 
	private ImageButton _zoomInButt,_zoomOutButt,_rotatePicButt, _eraserButt;
	private ImageView _editPicture, _editTattoo; 
	private Bitmap _editPicBM = null, _tattooBM = null;
	/**
	 * Canvas over the current _tattooBM that erase strokes draw into; every method that replaces
	 * _tattooBM builds a new one so it never points at a recycled bitmap.
	 */
	private Canvas _tattooCanvas = null;
	/**
	 * Untinted ARGB pixels of the tattoo, _tattW wide and _tattH high; processHueMasterMode always
	 * rebuilds the shown tattoo from this array, so its size must match those two fields.
	 */
	private int[] _tattooPixel = null;
	/**
	 * The view size fields are filled once by the layout listener in onCreate, on the first pass
	 * where the view reports a non-zero size.
	 */
	private int _tattW = 0, _tattH = 0, _tattIViewW = 0, _tattIViewH = 0;
	/**
	 * Screen point about which the tattoo rotates and pinch-scales; it stays null until
	 * findTattooCenter or rotateTattoo creates it.
	 */
	private PointF _tattooPivot = null;
	private PointF _tattooOrigin = new PointF();
	/**
	 * Offset of the drag in progress; it is added into _tattooOrigin when a second finger lands or
	 * the finger lifts, then set back to zero.
	 */
	private float _movedTattX = 0, _movedTattY = 0;
	/**
	 * _savedMatrix holds the tattoo matrix at the start of a gesture, and each move rebuilds from
	 * it so offsets and scales are not applied twice.
	 */
	private Matrix _picMatrix = new Matrix(), _tattooMatrix = new Matrix(), _savedMatrix = new Matrix();
	private String _imgPath = null;
	private String _saveFilePath = "";
	private final String IMG_PATH = "img_path";
	/**
	 * Opacity from 0 to 255, used both for the view and for the paint that draws the tattoo into
	 * saved output.
	 */
	private int _alphaTattVal = 255, _useTattooID = R.drawable.u1; 

	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	private final int DIALG_TATTOO_CHOOSER = 0;
	private final int DIALG_SAVE_EDIT_TATTOO = 1; 
	private final int DIALG_SAVE_OVERWRITE_CONFIRM = 2;
	int _scrW = 0, _scrH = 0;
	/**
	 * During onCreate this first holds the power-of-two sample size and is then replaced by the
	 * fit scale; processEditPicture divides by it to get back to bitmap pixels.
	 */
	private float _preScale = 0; /** Displayed image vs original image ratio **/
	private boolean _fitWidth = false;
	/**
	 * Alternates between 0 and 1 and picks the sign of the width term in the mirror translation.
	 */
	private int _flipside = 0; /** tattoo flip side **/ 
	/**
	 * Takes only the values 0, 90, 180 and 270; saveTattooChanges sets it back to 0 after
	 * flattening.
	 */
	private int _curDegree = 0; /** current picture rotation    **/
	private ColorEffect _fx = new ColorEffect();
	private Canvas _tattHueCV = null;
	private PopupWindow _huepopUp = null;
	
	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;
	/**
	 * Gesture state for _touchHandler: NONE, DRAG with one finger, or ZOOM (scale plus twist) with
	 * two.
	 */
	private int _touchMode = NONE;
	private PointF _start = new PointF();
	private PointF _mid = new PointF();
	private float _oldDist = 1f;
	/**
	 * Finger angle in degrees when the second finger went down; twist rotation is measured against
	 * it.
	 */
	private double _oldDegree = 0;
	private PointF _x0 = new PointF(); 
	private PointF _y0 = new PointF(); 
	private boolean _delFrameEnable = false, _hasAddedNewTatt = false;
	/**
	 * Cleared after the first tattoo is picked; from then on the pick button asks whether to
	 * flatten the current tattoo first.
	 */
	private boolean _1stTimeShowPicker = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The no-title request has to come before setContentView, or the window feature call
	    // fails.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	              WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.edit_picture);
	    // Screen size in pixels, used both as the decode budget and for every fit-to-screen scale.
	    _scrW = getBaseContext().getResources().getDisplayMetrics().widthPixels;
	    _scrH = getBaseContext().getResources().getDisplayMetrics().heightPixels;
	    
	    /**
	     * Prepare control panel
	     */
	    controlInflater = LayoutInflater.from(this);
	    
	    View toplayout = controlInflater.inflate(R.layout.edit_pic_top, null);
	    ViewGroup.LayoutParams layoutParamsControl= new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	    // The control layout is added on top of the content, so the buttons float over both image
	    // layers.
	    this.addContentView(toplayout, layoutParamsControl);
	    _rotateButt = (ImageButton)findViewById(R.id.editRotate);
	    _transButt = (ImageButton)findViewById(R.id.editTrans);
	    _pickTattButt = (ImageButton)findViewById(R.id.editPickTatt);
	    _okButt = (ImageButton)findViewById(R.id.editOkButt);
	    _cancelButt = (ImageButton)findViewById(R.id.editCancelButt);
	    _hueButt = (ImageButton)findViewById(R.id.editHue);
	    _mirrorButt = (ImageButton)findViewById(R.id.editMirror);
	    _zoomInButt = (ImageButton)findViewById(R.id.editZoomin);
	    _zoomOutButt = (ImageButton)findViewById(R.id.editZoomout);
	    _rotatePicButt = (ImageButton)findViewById(R.id.editPicRotate);
	    _eraserButt = (ImageButton)findViewById(R.id.editEraser);
	    
	    /**
	     * Prepare image view
	     */
	    _editPicture = (ImageView)findViewById(R.id.editPicture);
	    _editPicture.setScaleType(ScaleType.MATRIX);
	    
	    _editTattoo = (ImageView)findViewById(R.id.editTattoo);
	    _editTattoo.setScaleType(ScaleType.MATRIX);
	    // Gestures go only to the tattoo layer; the eraser toggle swaps this listener for
	    // _touchDeleteHandler and back.
	    _editTattoo.setOnTouchListener(_touchHandler);
	    
	    _tattooMatrix.set(_editTattoo.getImageMatrix());

	    _editTattoo.getViewTreeObserver().
	        addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            @Override
	            public void onGlobalLayout() {
	            	// The listener fires on every layout pass, and views report zero size before
	            	// the first one, so the check keeps the first real size.
	            	if (_tattIViewW == 0 || _tattIViewH==0) {
	            		_tattIViewW = _editTattoo.getWidth();
	            		_tattIViewH = _editTattoo.getHeight();
	            	}
	            }	                
	        	});
	    
	    /**
	     * OK button listener
	     */
	    _okButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The target path is worked out in overwrite form first; if a file is already
				// there, the dialog lets the user overwrite, save a copy or cancel.
				getSaveOutputFilePath(true);
				File file = new File(_saveFilePath);
				if (file.exists()) {
					showDialog(DIALG_SAVE_OVERWRITE_CONFIRM); 	
				} else
					processEditPicture();
			}
	    	});
	    
	    /**
	     * cancel button listener
	     */
	    _cancelButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
	    	});
	    
	    /**
	     * Check context to determine image to be edited 
	     */
	    
	    /* get selected image from INTENT.getData */
	    if (getIntent().getData()!= null)
	    	_imgPath = getIntent().getData().getPath();

	    // With no path there is nothing to load, so the activity closes and the return skips all
	    // setup below.
	    if (_imgPath == null) {
	    	Toast.makeText(this, "Did not select a picture to edit!", Toast.LENGTH_SHORT).show();
	    	finish();
	    	return;
	    } else {
	    	// A path starting with the 10-character "/mimetype/" prefix has it removed, so
	    	// "/mimetype/sdcard/a.jpg" becomes "/sdcard/a.jpg".
	    	if(_imgPath.regionMatches(0, "/mimetype/", 0, 10)) {
	            _imgPath = _imgPath.substring(10);
	    	}
	    }
	    
	    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this, "SD-Card is not available!", Toast.LENGTH_SHORT).show();
			finish();
		}
	    
	    /**
	     * Load selected picture into memory 
	     * */
	    final int REQUIRED_SIZE = (_scrW * _scrH);
	    int width_tmp, height_tmp;
	    BitmapFactory.Options op = new BitmapFactory.Options();
	    // Get size first
	    op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(_imgPath, op);

		width_tmp = op.outWidth;
		height_tmp = op.outHeight;
		
		_preScale = 1;

		// Halves both sides until the area fits the budget. For a 3264x2448 photo on an 800x480
		// screen (budget 384000) the steps are 1632x1224, 816x612, then 408x306, so the sample
		// size becomes 8.
		while (width_tmp * height_tmp > REQUIRED_SIZE) {
			width_tmp /= 2;
			height_tmp /= 2;
			_preScale *= 2;
		}

		// decode with inSampleSize option
		op.inJustDecodeBounds = false;
		op.inSampleSize = (int) _preScale;
		_editPicBM = BitmapFactory.decodeFile(_imgPath, op);
	    
		// After the real decode, outWidth and outHeight hold the size of the sampled bitmap, not
		// the file's size.
		int pw = op.outWidth;
		int ph = op.outHeight;
		
	    /** fit center **/
	    _editPicture.setImageBitmap(_editPicBM);
	    // The smaller of the two ratios lets the whole picture fit. A 408x306 bitmap on a 480x800
	    // screen gives 1.176 and 2.61, so 1.176 is used and the width fills the screen. Only a
	    // scale is applied, so the picture starts at the view's top-left corner.
	    float sw = (float)_scrW/pw;
	    float sh = (float)_scrH/ph;
	    
	    _picMatrix.set(_editPicture.getImageMatrix());
	    
	    if (sw < sh) {
	    	_picMatrix.postScale(sw,sw);
	    	_preScale = sw;
	    	_fitWidth = true;
	    } else {
	    	_picMatrix.postScale(sh,sh);
	    	_preScale = sh;
	    }
	    _editPicture.setImageMatrix(_picMatrix);
	    
	    // Prepare empty tattoo
	    this.createDummyTattoo();
	    
	    /**
	     * Rotate tattoo arrow
	     */
	    _rotateButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap turns the tattoo 5 degrees counter-clockwise about the current pivot.
				rotateTattoo(-5);	
			}
	    	});
	    
	    /**
	     * Transparent
	     */
	    _transButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opacity steps down by 25 per tap: 255, 230, and so on down to 5, then wraps back
				// to 255, giving 11 levels.
				_alphaTattVal -= 25;
				if (_alphaTattVal < 0)
					_alphaTattVal = 255;
				
				_editTattoo.setAlpha(_alphaTattVal);
			}
	    	});
	    
	    
	    /**
	     * open tattoo dialog
	     */
	    _pickTattButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the first pick, the save-or-discard question comes before the chooser.
				if (!_1stTimeShowPicker) {
					showDialog(DIALG_SAVE_EDIT_TATTOO);	
				} else {
					showDialog(DIALG_TATTOO_CHOOSER);
				}
			}
	    	});
	    
	    /**
	     * HUE popup window
	     */
	    _hueButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout parent = (LinearLayout)_hueButt.getParent();
				int top = parent.getTop();
				Log.d("DBG","hue top = " + top + "  but H = " + _hueButt.getHeight());
				
				// The 90 matches the popup height set further down; in portrait the negative
				// offset lifts the popup from below the button to above the panel.
				int posx = (top - _scrH) - 90; 

				// Tapping the same button again closes an open popup.
				if (!_huepopUp.isShowing()) {
					if (_scrW < _scrH)
						_huepopUp.showAsDropDown(findViewById(R.id.editHue), 0, posx);
					else
						_huepopUp.showAsDropDown(findViewById(R.id.editHue), 0, 0);
				}
				else
					_huepopUp.dismiss();
			}
	    	});
	    
	    /**
	     * Mirror tattoo picture
	     */
	    _mirrorButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// postScale(-1, 1) mirrors about x = 0, which also negates the translation, so
				// 2*tx plus or minus the width moves the image back. With tx = 100 and width 50,
				// bitmap x maps to -x + 150, so the image stays on screen span 100..150, mirrored.
				// A second tap adds 2*150 - 50 and gives x + 100 again.
				float []val = new float[9];
				_tattooMatrix.getValues(val);
				
				_tattooMatrix.postScale(-1, 1);
				if (_flipside == 0) {
					_tattooMatrix.postTranslate((val[Matrix.MTRANS_X]*2) + _editTattoo.getDrawable().getIntrinsicWidth(), 
							0);
				} else {
					_tattooMatrix.postTranslate((val[Matrix.MTRANS_X]*2) - _editTattoo.getDrawable().getIntrinsicWidth(), 
							0);
				}
				_editTattoo.setImageMatrix(_tattooMatrix);
				_flipside += 1;
				_flipside %= 2;
			}
	    	});
	    
	    /**
	     * Zoom in tattoo 
	     */
	    _zoomInButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scales about _mid, the last two-finger midpoint, which stays at (0, 0) until a
				// pinch has happened.
				_tattooMatrix.postScale(1.05f, 1.05f, _mid.x, _mid.y);
				_editTattoo.setImageMatrix(_tattooMatrix);
			}
	    	});
	    
	    /**
	     * Zoom out tattoo 
	     */
	    _zoomOutButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_tattooMatrix.postScale(0.95f, 0.95f, _mid.x, _mid.y);
				_editTattoo.setImageMatrix(_tattooMatrix);
			}
	    	});
	    
	    /**
	     * Rotate picture
	     */
	    _rotatePicButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The matrix is built from scratch for the next angle, so steps never pile up.
				// _curDegree holds the angle before this tap: case 0 builds the -90 view. There,
				// rotation sends the picture to negative y, and translating by w*s brings it back
				// to the top edge.
				int w =  _editPicBM.getWidth();
				int h =  _editPicBM.getHeight();
				
				_picMatrix.reset();
				
				switch (_curDegree) {
				case 0: {
					// When turned a quarter, the on-screen width is the bitmap height, so the fit
					// ratios swap their sides.
					float sw = (float)_scrW/h;
					float sh = (float)_scrH/w;
					float s = (sw<sh ? sw : sh);
					_picMatrix.postRotate(-90);
					_picMatrix.postScale(s,s);
					_picMatrix.postTranslate(0f, (w*s));
					_preScale = s;
				}
					break;
				case 90: {
					float sw = (float)_scrW/w;
					float sh = (float)_scrH/h;
					float s = (sw<sh ? sw : sh);
					_picMatrix.postRotate(-180f);
					_picMatrix.postScale(s,s);
					_picMatrix.postTranslate((w*s), (h*s));
					_preScale = s;
				}
					break;
				case 180: {
					float sw = (float)_scrW/h;
					float sh = (float)_scrH/w;
					float s = (sw<sh ? sw : sh);
					_picMatrix.postRotate(-270f);
					_picMatrix.postScale(s,s);
					_picMatrix.postTranslate((h*s), 0f);
					_preScale = s;
				}
					break;
				case 270: {
					float sw = (float)_scrW/w;
					float sh = (float)_scrH/h;
					float s = (sw<sh ? sw : sh);
					// From 270 the next state is upright again, so only the fit scale is needed.
					_picMatrix.postScale(s,s);
					_preScale = s;
				}
					break;
				}
				
				
				_editPicture.setImageMatrix(_picMatrix);
				_curDegree += 90;
				_curDegree %= 360;
			}
	    	});
	    
	    /**
	     * Erase tattoo
	     */
	    _eraserButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning erasing on bakes the tattoo matrix into the bitmap, because rgX and rgY
				// can only undo a translation and a scale. createBitmap with a matrix returns a
				// bitmap sized to the transformed bounds, and it is copied into a new ARGB bitmap
				// so a Canvas can draw into it.
				_delFrameEnable = !_delFrameEnable;
				if (_delFrameEnable) {
					_editTattoo.setOnTouchListener(_touchDeleteHandler);
					_eraserButt.setImageResource(R.drawable.eraser_mini_on);
					
					Bitmap newbm = Bitmap.createBitmap(_tattooBM, 0, 0, _tattooBM.getWidth(), 
							_tattooBM.getHeight(), _tattooMatrix, true);
					_tattooBM.recycle();
					_tattooBM = null;
					
					int bw = newbm.getWidth();
					int bh = newbm.getHeight();
					_tattooBM = Bitmap.createBitmap(newbm.getWidth(), newbm.getHeight(), Bitmap.Config.ARGB_8888);
					_tattooCanvas = new Canvas(_tattooBM);
					_tattooCanvas.drawBitmap(newbm, 0f, 0f, null);
					// The untinted pixels are baked the same way, for the hue step to rebuild from.
					Bitmap plain = Bitmap.createBitmap(Bitmap.createBitmap(_tattooPixel, _tattW, _tattH, Bitmap.Config.ARGB_8888),
							0, 0, _tattW, _tattH, _tattooMatrix, true);
					_tattW = plain.getWidth();
					_tattH = plain.getHeight();
					_tattooPixel = new int[_tattW * _tattH];
					plain.getPixels(_tattooPixel, 0, _tattW, 0, 0, _tattW, _tattH);
					plain.recycle();
					newbm.recycle();
					
					System.gc();
					
					// Places the baked bitmap, whose size is the rotated bounding box, centred on
					// the previous pivot, which is (0, 0) if no tattoo has been placed.
					if (_tattooPivot == null)
						_tattooPivot = new PointF();
					// Centres the baked bitmap on the old pivot. With a pivot of (200, 300) and a
					// 100x80 baked bitmap, the origin becomes (150, 260).
					float newx = _tattooPivot.x - (bw/2);
					float newy = _tattooPivot.y - (bh/2);
					_tattooOrigin.set(newx, newy);
					
					// From here on the matrix is a pure translation, which is what the erase
					// coordinate mapping needs.
					_tattooMatrix.reset();
					_tattooMatrix.postTranslate(newx, newy);
					_editTattoo.setImageBitmap(_tattooBM);
					_editTattoo.setImageMatrix(_tattooMatrix);
					
				} else {
					// Turning erasing off brings back the gesture handler; the baked, erased
					// bitmap stays as the tattoo.
					_editTattoo.setOnTouchListener(_touchHandler);
					_eraserButt.setImageResource(R.drawable.eraser_mini_off);
				}
				
				Toast.makeText(EditPicture.this, "TATTOO ERASING MODE : " + (_delFrameEnable?"ON":"OFF"), Toast.LENGTH_LONG).show();
			}
	    	});
	    
	    View hueChangeLayout = controlInflater.inflate(R.layout.hue_chage_layout, null);
	    SeekBar hueSB = (SeekBar)hueChangeLayout.findViewById(R.id.hueSB);
	    // Every change of slider position recolours the tattoo straight away.
	    hueSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
	    	@Override
	    	public void onStopTrackingTouch(SeekBar seekBar) {}
	    	
	    	@Override
	    	public void onStartTrackingTouch(SeekBar seekBar) {}
	    	
	    	@Override
	    	public void onProgressChanged(SeekBar seekBar, int progress,
	    			boolean fromUser) {
	    		processHueMasterMode(progress);	    		
	    	}
		});
	    
	    // Popup as wide as the screen and 90 px high, not focusable, so the other controls stay
	    // usable.
	    _huepopUp = new PopupWindow(hueChangeLayout, _scrW, 90, false);
	    
	    Toast.makeText(this, "IMAGE: " + _imgPath + " loaded!", Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (_editPicBM != null) {
			if (!_editPicBM.isRecycled())
				_editPicBM.recycle();
		}
		_editPicBM = null;
		
		if (_tattooBM != null) {
			if (!_tattooBM.isRecycled())
				_tattooBM.recycle();	
		}
		_tattooBM = null;
		_tattooCanvas = null;
		
		BitmapDrawable bmd = null;
		if (_editTattoo != null) {
			bmd = (BitmapDrawable)_editTattoo.getDrawable();	
		}
		
		if (bmd != null) {
	        if (bmd.getBitmap() != null && !bmd.getBitmap().isRecycled()) {
	            bmd.getBitmap().recycle();
	        }
	    }
		_editTattoo = null;
		// Clears background callbacks and removes the children of both root layouts, so the view
		// tree does not keep drawables alive.
		unbindDrawables(findViewById(R.id.rootView));
		unbindDrawables(findViewById(R.id.rootView2));
		_editPicture = null;
		_tattHueCV = null;
		_tattooPixel = null;
		controlInflater = null;
		_controlPanel = null;
		_rotateButt = null;
		_transButt = null;
		_pickTattButt = null;
		_okButt = null;
		_hueButt = null;
		_mirrorButt = null;
		_cancelButt = null;
		_editPicture = null;
		_picMatrix = null; 
		_tattooMatrix = null;
		_savedMatrix = null;
		_imgPath = null;
		_fx = null;
		_zoomInButt = null;
		_zoomOutButt = null;			
		_rotatePicButt = null;
		_eraserButt = null;
		_start = null;
		_mid = null;
		_x0  = null;
		_y0 = null;
		_tattooOrigin = null;
		
		System.gc();
	}


	/************************************************************************/
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    AlertDialog.Builder builder;
	    
	    switch(id) {
	    case DIALG_TATTOO_CHOOSER:
	    	// The tattoo database is a static field on the launcher activity; it is created if
	    	// missing and reloaded if it reports itself out of date, before the chooser reads it.
	    	if (TattooCamProActivity.tattooDatabase == null) {
	    		TattooCamProActivity.tattooDatabase = new TattooDatabase(getApplicationContext());
	    	}
	    	if (!TattooCamProActivity.tattooDatabase.isUpTodate()) {
	    		TattooCamProActivity.tattooDatabase.loadResource();
	    	}
	    	
	    	dialog = new TattooChooserList(EditPicture.this, new ITattooChooserListListener() {
				@Override
				public void customDialogEvent(int grpId, int id, String fname) {
					// A group of -1 means no tattoo was chosen and fname carries a message, which
					// is only shown.
					if (grpId != -1) {
						_1stTimeShowPicker = false;
						changeTattoo(grpId, id, fname);
						Toast.makeText(getApplicationContext(), "Got grp=" + grpId + " id=" + id, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), fname, Toast.LENGTH_SHORT).show();
					}
					
				}
			});
	    	break;
	    case DIALG_SAVE_EDIT_TATTOO:
	    	builder = new AlertDialog.Builder(EditPicture.this);
			dialog = builder.setTitle("Save changes before add new?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			// Yes flattens the current tattoo into the picture before opening the chooser,
	    			// so it stays after the tattoo layer is replaced.
	    			saveTattooChanges();
	    			showDialog(DIALG_TATTOO_CHOOSER);
	    			dialog.dismiss();
	    		}})
	    	.setNegativeButton("Discard it", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			// Discard opens the chooser straight away; the new pick replaces the current
	    			// tattoo layer, so it is lost.
	    			showDialog(DIALG_TATTOO_CHOOSER);
	    			dialog.dismiss();
	    		}
	    	})
	    	.create();
	    	break;
	    case DIALG_SAVE_OVERWRITE_CONFIRM:
	    	builder = new AlertDialog.Builder(EditPicture.this);
	    	dialog = builder.setIcon(R.drawable.alert_dialog_icon)
	    	.setTitle("Overwrite confirm?")
	    	.setMessage("Are you sure want to overwrite original picture?")
	    	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			// The path set by the OK click is still the overwrite path, so the existing
	    			// file is replaced.
	    			processEditPicture();
	    			dialog.dismiss();
	    		}
	    	})
	    	.setNeutralButton("Save as copy", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			// Recomputes the path with "_copy" added before the extension and saves there.
	    			getSaveOutputFilePath(false);
	    			processEditPicture();
	    			dialog.dismiss();
	    		}
	    	})
	    	.setNegativeButton("No", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			dialog.dismiss();
	    		}
	    	})
	    	.create();
	    	break;
	    default:
	    	dialog = null;
	    	break;
	    }
	    
	    return dialog;
	}


	/************************************************************************/
	public void changeTattoo(final int setId, final int id, final String fname) {
		// Every new tattoo starts fully opaque.
		_alphaTattVal = 255;
		_editTattoo.setAlpha(_alphaTattVal);
		
		// Sets 0 to 5 are built-in resource arrays indexed by id, and they fall through to the
		// resource decode at the end. Set 6 is the user library, where id 0 starts the image
		// picker instead. Sets from 7 up are downloaded packages at index setId - 7, so setId 9
		// uses package 2.
		switch (setId) {
		case 0:
			_useTattooID = TattooDatabase.grafityResid[id];
			break;
		case 1:
			_useTattooID = TattooDatabase.japanese[id];
			break;
		case 2:
			_useTattooID = TattooDatabase.thaiResId[id];
			break;
		case 3:
			_useTattooID = TattooDatabase.tribalResId[id];
			break;
		case 4:
			_useTattooID = TattooDatabase.urbanResId[id];
			break;
		case 5:
			_useTattooID = TattooDatabase.vineResid[id];
			break;
		case 6:
			if (id == 0) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "Add new user tattoo.."), SELECT_PICTURE);
				/** eventually calling to EditPicture.onActivityResult()**/ 
				return;
			} else {
				// Other user-library entries are files named fname in the user library folder.
				decodeTattooBM(Prefs.getUserLibPath(EditPicture.this) + "/" + fname);
			}
			return;
		default:
			final int pkgidx = setId - 7;
			final Drawable tatt = TattooCamProActivity.tattooDatabase.getDrawable(pkgidx, id);
			if (tatt != null) {
				decodeTattooBM(tatt);
			}
			return;
		}
		
		decodeTattooBM(_useTattooID);
	}
	
	/**
	 * Handles the tattoo image layer, separate from the 'user picture' layer.
	 * When user add couple of tattoo on the picture, the added old layers
	 * should be persisted on the picture layer, then allow to add more layer(s).
	 * 
	 *************************************************************************/
	private void saveTattooChanges() {
		// Flattens the tattoo into the picture.
		_hasAddedNewTatt = true;
		
		int w =  _editPicBM.getWidth();
		int h =  _editPicBM.getHeight();
		int imgw = w;
		int imgh = h;
		
		// Works out the picture's on-screen size, with the sides swapped at 90 or 270 degrees.
		// With 408x306 at 90 degrees on a 480x800 screen, s = min(480/306, 800/408) = 1.569,
		// giving about 480x640.
		if ((_curDegree % 180) == 0) {
			float sw = (float)_scrW/w;
			float sh = (float)_scrH/h;
			float s = (sw<sh ? sw : sh);
			imgw = (int) (w*s);
			imgh = (int) (h*s);
		} else {
			float sw = (float)_scrW/h;
			float sh = (float)_scrH/w;
			float s = (sw<sh ? sw : sh);
			imgw = (int) (h*s);
			imgh = (int) (w*s);
		}

		// The new bitmap is the size of the displayed picture, so drawing with _picMatrix and
		// _tattooMatrix reproduces exactly what is on screen.
		Bitmap newbm = Bitmap.createBitmap(imgw, imgh, Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(newbm);
		comboImage.drawBitmap(_editPicBM, _picMatrix, null);
		Paint gpaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		gpaint.setAlpha(_alphaTattVal);  
		comboImage.drawBitmap(_tattooBM, _tattooMatrix, gpaint);
		
		// The flattened bitmap is already turned and scaled, so the matrix goes back to identity,
		// the angle to 0 and the display ratio to 1; the tattoo layer itself is left as it is.
		_editPicBM.recycle();
		_picMatrix.reset();
		
		_editPicBM = newbm;
		_editPicture.setImageBitmap(_editPicBM);
		_editPicture.setImageMatrix(_picMatrix);
		_editPicture.invalidate();
		_curDegree = 0;
		_preScale = 1;
	}

	private void createDummyTattoo() {
		if (_tattooBM != null) {
			if (!_tattooBM.isRecycled())
				_tattooBM.recycle();
		}

		// A 1x1 bitmap keeps the tattoo fields valid without showing anything.
		_tattooBM = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		_tattW = 1;
		_tattH = 1;
		_tattooPixel = new int[_tattW * _tattH];
		
		_tattooCanvas = new Canvas(_tattooBM);
		_editTattoo.setImageBitmap(_tattooBM);
		_editTattoo.invalidate();
	}
	
	private boolean decodeTattooBM(final Drawable tattoo) {
		boolean ok = false;
		try {
			final int outWidth;
			final int outHeight;
			
			// If the drawable is not a BitmapDrawable the cast throws, and the catch returns
			// false.
			BitmapDrawable bmd = (BitmapDrawable)tattoo;
			if (_tattooBM != null)
				if (!_tattooBM.isRecycled())
					_tattooBM.recycle();
			
			outWidth = bmd.getBitmap().getWidth();
			outHeight = bmd.getBitmap().getHeight();
			
			// The pixels are copied into a new bitmap, so the tattoo owns its own mutable bitmap
			// and can recycle it without touching the drawable's.
			_tattooPixel = new int[outWidth * outHeight];
			_tattW = outWidth;
			_tattH = outHeight;
			bmd.getBitmap().getPixels(_tattooPixel, 0, outWidth, 0, 0, outWidth, outHeight);
			_tattooBM = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
			_tattooBM.setPixels(_tattooPixel, 0, outWidth, 0, 0, outWidth, outHeight);
			
			_tattooCanvas = new Canvas(_tattooBM);
			_editTattoo.setImageBitmap(_tattooBM);
			// The matrix is reset, so a new tattoo starts at the view's top-left. The origin then
			// goes to (0, 0), and the pivot to half the bitmap size, for example (100, 50) for
			// 200x100.
			_tattooMatrix.reset();
			
			_editTattoo.setImageMatrix(_tattooMatrix);
			_editTattoo.invalidate();
			resetTattooCoordinate();
			findTattooCenter(_tattooBM.getWidth(), _tattooBM.getHeight());
			
			ok = true;
		} catch (Exception ex) {
			ok = false;
		}
		return ok;
	}
	
	private boolean decodeTattooBM(final int tattooID) {
		boolean ok = true;
		final BitmapFactory.Options opts = new BitmapFactory.Options();

		// Decoding with default options; afterwards opts.outWidth and opts.outHeight give the
		// decoded size used for the arrays below.
		final Bitmap tattBM = BitmapFactory.decodeResource(this.getResources(), 
				tattooID, opts);
		if (tattBM != null) {
			if (_tattooBM != null) {
				if (!_tattooBM.isRecycled())
					_tattooBM.recycle();	
			}
			
			_tattooPixel = new int[opts.outWidth * opts.outHeight];
			_tattW = opts.outWidth;
			_tattH = opts.outHeight;
			tattBM.getPixels(_tattooPixel, 0, opts.outWidth, 0, 0, opts.outWidth, opts.outHeight);
			tattBM.recycle();
			
			_tattooBM = Bitmap.createBitmap(opts.outWidth, opts.outHeight, Bitmap.Config.ARGB_8888);
			_tattooBM.setPixels(_tattooPixel, 0, opts.outWidth, 0, 0, opts.outWidth, opts.outHeight);

			_tattooCanvas = new Canvas(_tattooBM);
			_editTattoo.setImageBitmap(_tattooBM);
			_tattooMatrix.reset();
			
			_editTattoo.setImageMatrix(_tattooMatrix);
			_editTattoo.invalidate();
			resetTattooCoordinate();
			findTattooCenter(_tattooBM.getWidth(), _tattooBM.getHeight());
			
		} else {
			ok = false;
		}
		
		return ok;
	}
	
	private boolean decodeTattooBM(final String filename) {
		boolean ok = false;
		
		if (filename == null) {
			ok = false;
		} else {
			final BitmapFactory.Options opts = new BitmapFactory.Options();
	
			/** 
			 * Using the scale to calculate sampleSize of down sampling
			 */
			opts.inJustDecodeBounds = true;  
			BitmapFactory.decodeFile(filename, opts);
			// Integer sample size that brings the larger side near 256 px: 1024x600 gives 4 and 2,
			// so scale 4 and about 256x150. For images under 256 px both ratios are 0, and the
			// decoder treats that as no sampling.
			int sw = opts.outWidth/256;
			int sh = opts.outHeight/256;
			int scale = sw > sh ? sw : sh;
			
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = scale;
			final Bitmap tattBM = BitmapFactory.decodeFile(filename, opts);
			if (tattBM == null) {
				Toast.makeText(this, "Failed to decode user tattoo: " + filename, Toast.LENGTH_LONG).show();
				ok = false;
			} else {
				if (_tattooBM != null) {
					if (!_tattooBM.isRecycled())
						_tattooBM.recycle();
				}
				
				// sizes of the down-sampled bitmap
				_tattW = opts.outWidth;
				_tattH = opts.outHeight;
				_tattooPixel = new int[opts.outWidth * opts.outHeight];
				tattBM.getPixels(_tattooPixel, 0, opts.outWidth, 0, 0, opts.outWidth, opts.outHeight);
				tattBM.recycle();
			
				
				_tattooBM = Bitmap.createBitmap(opts.outWidth, opts.outHeight, Bitmap.Config.ARGB_8888);
				_tattooBM.setPixels(_tattooPixel, 0, opts.outWidth, 0, 0, opts.outWidth, opts.outHeight);
				
				_tattooCanvas = new Canvas(_tattooBM);
				_editTattoo.setImageBitmap(_tattooBM);
				_tattooMatrix.reset();
				
				_editTattoo.setImageMatrix(_tattooMatrix);
				_editTattoo.invalidate();
				resetTattooCoordinate();
				findTattooCenter(_tattooBM.getWidth(), _tattooBM.getHeight());
				
				ok = true;
			} // if (tattBM == null) {} else {}  
		} // if (filename == null) {} else {} 
		
		return ok;
	}
	
	/**
	 * With both points present the pivot is the origin plus half the given size; for origin (50,
	 * 80) and 201x100 that is (150, 130), since tattW/2 is integer division. Otherwise a new
	 * origin at (0, 0) is made and the pivot is half the size.
	 */
	void findTattooCenter(final int tattW, final float tattH) {
		if ( (_tattooPivot != null) && (_tattooOrigin != null) ) {
			_tattooPivot.set( _tattooOrigin.x + (tattW/2), 
					_tattooOrigin.y + (tattH/2));
		} else {
			_tattooOrigin = new PointF();
			_tattooPivot = new PointF(tattW/2f, tattH/2);
		}
	}
	
	/**
	 * Zeros the drag offset and both points in place without creating them; findTattooCenter is
	 * then called to place the pivot.
	 */
	private void resetTattooCoordinate() {
		_movedTattX = 0;
		_movedTattY = 0;
		if (_tattooPivot != null) 
			_tattooPivot.set(0f, 0f);
		
		if (_tattooOrigin != null)
			_tattooOrigin.set(0f, 0f);
	}
	
	
	private void getSaveOutputFilePath(boolean justOverwrite) {
		// A configured folder under "/sdcard" loses that prefix so it can be joined onto the
		// external storage root. "/sdcard/Pics" becomes "Pics", and plain "/sdcard" becomes the
		// root itself.
		String	saveDirConf = Prefs.getSavedPath(this);
		if ((saveDirConf.length() == 7) && (saveDirConf.equals("/sdcard")))
			saveDirConf = "";
		else if ((saveDirConf.length() > 7) && (saveDirConf.substring(0, 7).equals("/sdcard")))
			saveDirConf = saveDirConf.substring(8, saveDirConf.length());
		
		// With the original-name option on, the output is the source path itself, which is why the
		// OK button checks for overwriting.
		if (Prefs.getIsUseOrgFName(this)) {
			_saveFilePath = _imgPath;	
		} else {
			File tmpin = new File(_imgPath);
			String imageName = tmpin.getName();
			int l = imageName.lastIndexOf('.');
			// "IMG_1.png" becomes "IMG_1_edited.jpg".
			imageName = String.format("%s_edited.jpg", imageName.substring(0, l));
			if (Prefs.getIsSaveInGal(this)) {
				_saveFilePath = TattooCamProActivity.getSystemGalleryPath() + "/" + imageName;
			} else {
				File saveDir = new File(Environment.getExternalStorageDirectory(), saveDirConf);
			 	if (!saveDir.exists())
		    		saveDir.mkdirs();
			 	_saveFilePath = saveDir.getPath() + "/" + imageName;		
			}
		}
		
		// The copy form adds "_copy" before the last dot, so ".../IMG_1_edited.jpg" becomes
		// ".../IMG_1_edited_copy.jpg".
		if (!justOverwrite) {
			int l = _saveFilePath.lastIndexOf('.');
			_saveFilePath = String.format("%s_copy.jpg", _saveFilePath.substring(0, l));
		} 
	}
	
	@SuppressWarnings("deprecation")
	private void processEditPicture() {
		Bitmap vTargetBitmap = null;
		int resizedW = 0, resizedH = 0;
		
		// The tattoo view, pixel copy and view tree are let go first, to free memory before the
		// full-size output bitmap is allocated.
		_editTattoo = null;
		_tattooPixel = null;
		unbindDrawables(findViewById(R.id.rootView));
		unbindDrawables(findViewById(R.id.rootView2));
		
		System.gc();

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "Processing Failed! SD-Card is not available!", Toast.LENGTH_LONG).show();
			finish();
		} else {
			FileOutputStream outStream = null;
			try {
				int w = _editPicBM.getWidth();
				int h = _editPicBM.getHeight();
				
				float[] val = new float[9];
				_picMatrix.getValues(val);
				float savePicScale = 1.0f, bm2picScl = 1.0f;
				
				// The output's short side is 720 px. savePicScale first undoes the display ratio
				// and then scales to 720. A 408x306 bitmap shown at 1.176 gives 720/306 = 2.353,
				// output 960x720, and savePicScale = 0.850 * 2.353 = 2.0, so _picMatrix's 1.176
				// becomes 2.353.
				if ( (_curDegree % 180) == 0){ /** If not 90, 180, 270 deg **/
					float rollbackscale = 1.0f/_preScale;
					if (h < w) {
						bm2picScl = 720f/h; /** hor **/ 
						resizedH = 720;
						resizedW = (int) (w*bm2picScl);
						savePicScale = rollbackscale * bm2picScl;
					} else {
						bm2picScl = 720f/w; /** ver **/ 
						resizedW = 720;
						resizedH = (int) (h*bm2picScl);
						savePicScale = rollbackscale * bm2picScl;
					}
				} else {	/** 90, 180, 270 deg **/
					// At 90 or 270 degrees the picture is upright on screen with its sides
					// swapped, so the output width and height swap too.
					float rollbackscale = 1.0f/_preScale;
					if (h < w) {
						bm2picScl = 720f/h; /** hor **/ 
						resizedW = 720;
						resizedH = (int) (w*bm2picScl);
						savePicScale = rollbackscale * bm2picScl;
					} else {
						bm2picScl = 720f/w; /** ver **/ 
						resizedH = 720;
						resizedW = (int) (h*bm2picScl);
						savePicScale = rollbackscale * bm2picScl;
					}
				}
				
				// Both matrices get the same extra scale, so the tattoo keeps its place relative
				// to the picture.
				_tattooMatrix.postScale(savePicScale, savePicScale);
				_picMatrix.postScale(savePicScale,savePicScale);
				
				Log.d("DBG", "w-h=" + w + "/" + h + " pic W/H=" + resizedW + "/" + resizedH + " scale=" + savePicScale + (_scrW>_scrH ? " (HOR)" : " (VER)" ));
				
				vTargetBitmap = Bitmap.createBitmap(resizedW, resizedH,
						Bitmap.Config.ARGB_8888);
				Canvas comboImage = new Canvas(vTargetBitmap);
				Paint gpaint = new Paint(Paint.FILTER_BITMAP_FLAG); 
				gpaint.setAlpha(_alphaTattVal);

				// A solid fill goes down first, so any area the picture does not cover gets that
				// colour in the JPEG instead of transparency.
				comboImage.drawColor(0xffffffaa);
				comboImage.drawBitmap(_editPicBM, _picMatrix, null);
				comboImage.drawBitmap(_tattooBM, _tattooMatrix, gpaint);

				// The stream constructor throws FileNotFoundException when the path cannot be
				// opened, which the first catch reports.
				outStream = new FileOutputStream(_saveFilePath);
				
				/** save to file **/
				vTargetBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
				outStream.close();	
				
				/** Show preview **/
				final Intent previewIntent = new Intent(this, PicPreview.class);
				previewIntent.putExtra(IMG_PATH, _saveFilePath );
				startActivity(previewIntent);
				
			} catch (FileNotFoundException fnfeEx) {
    			Toast.makeText(this, "Processing Failed! File Not Found Error! " + fnfeEx.getMessage(), Toast.LENGTH_LONG).show();
    		} catch (IOException ioEx) {
    			Toast.makeText(this, "Processing Failed! IO Error! " + ioEx.getMessage(), Toast.LENGTH_LONG).show();
			} catch(OutOfMemoryError memEx) {
	    		Toast.makeText(this, "Processing Failed! Insufficient memory error! Please try reduce the photograph size.", Toast.LENGTH_LONG).show();
	    	} catch (Exception ex) {
	    		Toast.makeText(this, "Processing Failed! " + ex.getMessage(), Toast.LENGTH_LONG).show();
			} finally {
				// The finally block frees both layers and the output, then finishes whether the
				// save worked or not, so an error still closes the editor after its toast.
				if (vTargetBitmap != null) {
					vTargetBitmap.recycle();
				}
				
				if (_tattooBM != null) {
					if (!_tattooBM.isRecycled())
						_tattooBM.recycle();
				}
				_tattooBM = null;
				_tattooCanvas = null;
				if (_editPicBM != null) {
					if (!_editPicBM.isRecycled())
						_editPicBM.recycle();	
				}
				_editPicBM = null;
				if (outStream != null)
					try { outStream.close(); } catch (IOException e) {}
			
				System.gc();
				
    			finish();
			} // try
		} // if sdcard present
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode == RESULT_OK) {
    		if (requestCode == SELECT_PICTURE) {
    			try {
    				String imgPath = data.getData().getPath();
    				if (imgPath != null) {
    					// MediaStore content URIs are resolved to a file path through MediaStore.
    					if (MediaStore.AUTHORITY.equals(data.getData().getAuthority())) {
    						imgPath = getRealPathFromURI(data.getData());
    					}
	    				// AddNewUsrLibDialog calls back with the prepared bitmap and its size; a
	    				// toast message comes first if there is one.
	    				AddNewUsrLibDialog dialog = 
	    					new AddNewUsrLibDialog(EditPicture.this, imgPath, new IAddNewUsrLibDialogListener() {
						@Override
						public void onDialogResult(Bitmap bm, int w, int h, String outpath,
								String toastmsg) {
							if (toastmsg != null)
								Toast.makeText(EditPicture.this, toastmsg, Toast.LENGTH_SHORT).show();
							
							if (bm != null) {
								if (_tattooBM != null) {
									if (!_tattooBM.isRecycled())
										_tattooBM.recycle();
								}
								// The returned bitmap becomes the tattoo directly, and its pixels
								// are read back into _tattooPixel so hue changes have an untinted
								// source.
								_tattooBM = bm;
								_tattW = w;
								_tattH = h;
								_tattooPixel = new int[_tattW * _tattH];
								_tattooBM.getPixels(_tattooPixel, 0, _tattW, 0, 0, _tattW, _tattH);
								_tattooCanvas = new Canvas(_tattooBM);
								_editTattoo.setImageBitmap(_tattooBM);
								_tattooMatrix.reset();
								_editTattoo.setImageMatrix(_tattooMatrix);
								_editTattoo.invalidate();
								resetTattooCoordinate();
								findTattooCenter(_tattW, _tattH);
							}
						}
    				});
	    				dialog.show();
    				} 
    			} catch (Exception ex) {
    				// Failures such as missing result data end up here and are only shown as a
    				// toast.
    				Toast.makeText(EditPicture.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
    			}
    		} // if select pic
    	} // if resultcode ok
	}
	
	private void rotateTattoo(float degrees) {
		if (_tattooPivot == null)
			_tattooPivot = new PointF();
		// postRotate adds to the existing matrix; with y pointing down, negative degrees turn the
		// image counter-clockwise on screen.
		_tattooMatrix.postRotate(degrees, _tattooPivot.x, _tattooPivot.y);
		_editTattoo.setImageMatrix(_tattooMatrix);
		Log.d("DBG", "rotated " + degrees + " dgr. pivot=" + _tattooPivot.x + "," + _tattooPivot.y);
	}
	
	private String getRealPathFromURI(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    // managedQuery leaves the cursor's lifecycle to the activity; the DATA column of the first
	    // row is taken as the file path.
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor
	            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}

	
	
	//***********************************************************************//
    private void unbindDrawables(View view) {
		// Clearing the callback breaks the link from the drawable back to its view.
		if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        // Children are unbound depth-first before their parent removes them.
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        try {
	        	((ViewGroup) view).removeAllViews();
	        } catch (UnsupportedOperationException ex) {
	        	// some view groups (e.g. adapter views) do not support removing children
	        	ex.getMessage();
	        }
	    }
	}
    
    //**********************************************************************//
    private void processHueMasterMode(final int H) {
    	Paint paint;
		ColorMatrix colormatrix;
		// Turns slider progress into degrees with integer arithmetic: 25 gives 90 and 33 gives
		// 118.
		int hue = H * 360 / 100;
		if (_tattooBM != null) {
			if (!_tattooBM.isRecycled())
				_tattooBM.recycle();
		}
		_tattooBM = null;
		// A new bitmap is made from _tattooPixel each time, so repeated slider moves start from
		// the untinted colours instead of stacking shifts.
		_tattooBM = Bitmap.createBitmap(_tattW, _tattH, Bitmap.Config.ARGB_8888);
		
		_tattHueCV = new Canvas(_tattooBM);
		_tattooCanvas = new Canvas(_tattooBM);
		colormatrix = new ColorMatrix();
		paint = new Paint();
		
        // colormatrix is passed to _fx together with the hue angle, then used as the paint's
        // colour filter when the pixels are drawn.
        _fx.concatColorMatrix(
                0, colormatrix, hue);

        paint.setColorFilter(new ColorMatrixColorFilter(colormatrix));
		// Draws the int pixel array straight onto the canvas, treating it as having alpha so
		// transparent pixels stay transparent.
		_tattHueCV.drawBitmap(_tattooPixel, 0, _tattW, 0, 0, _tattW, _tattH, true, paint);

        _editTattoo.setImageBitmap(_tattooBM);
        _editTattoo.invalidate();
    }
	
    //**********************************************//
	OnTouchListener _touchHandler = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final ImageView view = (ImageView) v;
			
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Takes a snapshot of the matrix and the touch point; every move translates from
				// this snapshot.
				_savedMatrix.set(_tattooMatrix);
				_start.set(event.getX(), event.getY());
				Log.d("DBG", "_touchMode=DRAG");
				_touchMode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Spacing and angle are recorded at the second touch so each move can be measured
				// against them.
				_oldDist = spacing(event);
				
				_oldDegree = angleDegree(event);
				
				// An unfinished drag is added into the origin, and the pivot is recomputed from
				// the unscaled bitmap size, so rotation and scaling centre on where the tattoo was
				// moved to.
				if (_touchMode == DRAG) { /** combine pervious motion **/
					if (_tattooOrigin != null)
						_tattooOrigin.set( _tattooOrigin.x + _movedTattX,
							_tattooOrigin.y + _movedTattY);
					findTattooCenter(_tattooBM.getWidth(), _tattooBM.getHeight());
					_movedTattX = 0;
					_movedTattY = 0;
					if (_tattooOrigin != null)
						Log.d("DBG", "origin=" + _tattooOrigin.x + "," + _tattooOrigin.y + 
							" pos=" + event.getX() + "," + event.getY() + 
							" delta=" + _movedTattX + "," + _movedTattY);

				}
				
				Log.d("DBG", "_oldDist=" + _oldDist);

			    // Fingers 10 px apart or less do not start a pinch, which keeps the scale ratio
			    // away from tiny divisors.
			    if (_oldDist > 10f) {
			    	_savedMatrix.set(_tattooMatrix);
			    	midPoint(_mid, event);
			    	_touchMode = ZOOM;
			    	Log.d("DBG", "_touchMode=ZOOM");
			    }

				break;
			case MotionEvent.ACTION_UP:
				if (_touchMode == DRAG) { /** combine pervious motion **/
					if (_tattooOrigin != null)
						_tattooOrigin.set( _tattooOrigin.x + _movedTattX,
							_tattooOrigin.y + _movedTattY);
					findTattooCenter(_tattooBM.getWidth(), _tattooBM.getHeight());
					_movedTattX = 0;
					_movedTattY = 0;
					if (_tattooOrigin != null)
						Log.d("DBG", "origin=" + _tattooOrigin.x + "," + _tattooOrigin.y + 
								" pos=" + event.getX() + "," + event.getY() + 
								" delta=" + _movedTattX + "," + _movedTattY);
					
				}
				
				// No break: lifting the last finger also falls into the reset to NONE below.
				Log.d("DBG", "_touchMode ACTION_UP");
			case MotionEvent.ACTION_POINTER_UP:
				_touchMode = NONE;	
				Log.d("DBG", "_touchMode=NONE");
				break;
			case MotionEvent.ACTION_MOVE:
				if (_touchMode == DRAG) {
					_tattooMatrix.set(_savedMatrix);

					// The offset is recomputed from the snapshot and start point on each event, so
					// a drag from x 100 to 130 always gives 30, however many events arrive.
					_tattooMatrix.postTranslate(event.getX() - _start.x, event.getY() - _start.y);
					_movedTattX = event.getX() - _start.x;
					_movedTattY = event.getY() - _start.y;
					Log.d("DBG", "origin=" + _tattooOrigin.x + "," + _tattooOrigin.y + 
							" pos=" + event.getX() + "," + event.getY() + 
							" delta=" + _movedTattX + "," + _movedTattY);
					
					midPoint(_x0, event);

				} else if (_touchMode == ZOOM) {
					float newDist = spacing(event);
					double newAng = angleDegree(event);
					
					Log.d("DBG", "newDist=" + newDist + " angle " + _oldDegree + ":" + newAng);
			
					if (newDist > 10f) {
						_tattooMatrix.set(_savedMatrix);	
						// Scale is relative to the snapshot: fingers going from 100 px to 150 px
						// apart give 1.5 once, not per event. The twist since the second touch is
						// then added as a rotation about the same pivot.
						float scale = newDist / _oldDist;
						if (_tattooPivot != null) {
							_tattooMatrix.postScale(scale, scale, _tattooPivot.x, _tattooPivot.y);
						
							float degree = (float)(_oldDegree - newAng);
							rotateTattoo(degree);
							
						}
						
					}
				}
				break;
			}
			// The matrix is pushed to the view after every event, and returning true keeps the
			// gesture's later events coming here.
			view.setImageMatrix(_tattooMatrix);
			return true;
		}
	};
	
	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		float diff = 0;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			diff = (float) Math.sqrt(x * x + y * y);
		} catch (Exception ex) {}
		
	   return diff; 
	}
	  
	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		// If a second pointer cannot be read, the point is left unchanged.
		try {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		} catch (Exception ex) {}
	}
	
	private double angleDegree(MotionEvent event) {
		double ang = 0;
		try {
			float x0 = event.getX(0);
			// The 480f terms cancel in y1 - y0, which equals event y0 minus y1, so only the flip
			// of the vertical axis matters and angles grow counter-clockwise.
			float y0 = 480f - event.getY(0);
			
			float x1 = event.getX(1);
			float y1 = 480f - event.getY(1);
			
			// atan2 gives -180..180 degrees, so a twist through vertical turns on smoothly.
			// 7/22 approximates 1/pi, so this converts radians to degrees.
			ang = 180 * Math.atan2(y1 - y0, x1 - x0) * 7 /22; 
		} catch (Exception ex) {}
		return ang;
	}
	
	//**********************************************//
	OnTouchListener _touchDeleteHandler = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final ImageView view = (ImageView) v;
			
			// Routes touches to the erase helpers while erasing is on, and returns true so the
			// tattoo view gets the whole stroke.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (!_delFrameEnable) 
					break;
				
				erase_start(event.getX(), event.getY());
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (!_delFrameEnable) 
					break;
				
				erase_move(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				if (!_delFrameEnable) 
					break;
				
				erase_end();
				break;
			}
			
			return true;
		}
	};
	
	/**
	 * Maps a view x to bitmap x by undoing the translation and then the scale; with translation
	 * 150, scale 1 and touch 170 this gives 20. Points left of the bitmap are clamped to 0.
	 */
	private float rgX(float px) {
		float rX;
		float [] matrix = new float[9]; 
		_tattooMatrix.getValues(matrix);
				
		rX = (px - matrix[Matrix.MTRANS_X]);
		if (rX < 0)
			rX = 0;
		
		rX = (rX / matrix[Matrix.MSCALE_X]);
		return rX;
	}
	
	private float rgY(float py) {
		float rY;
		float [] matrix = new float[9]; 
		_tattooMatrix.getValues(matrix);
		
		rY = (py - matrix[Matrix.MTRANS_Y]);		
		if (rY < 0)
			rY = 0;
		
		rY = (rY / matrix[Matrix.MSCALE_Y]);
		return rY;
	}
		
  	/**
  	 * Erase paint, built on first use: the CLEAR mode makes every stroke pixel transparent,
  	 * whatever the colour, and the blur softens the edge.
  	 */
  	private Paint mPaint = null;
	private Path gEraserPath = new Path();
	/**
	 * Least movement, in bitmap pixels on either axis, before the stroke path is extended.
	 */
	private static final float TOUCH_TOLERANCE = 4;
    private float mX, mY;
	private void erase_start(float x, float y) {
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setColor(0xFFFF0000);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(8);
			mPaint.setAlpha(0xff);
			mPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		
		// Each touch starts a new path at the mapped point.
		gEraserPath.reset();
		
		float rx = rgX(x);
		float ry = rgY(y);
		gEraserPath.moveTo(rx, ry);
		mX = rx;
		mY = ry;
	}
		
	private void erase_move(float px, float py) {
		float x = rgX(px);
	    float y = rgY(py);
	    float dx = Math.abs(x - mX);
	    float dy = Math.abs(y - mY);
	    
	    // The last point is used as the control point and the midpoint as the end, which gives
	    // smooth curves. From (10, 10) to (20, 10), dx is 10, so the curve ends at (15, 10).
	    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	    	gEraserPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	    	mX = x;
	    	mY = y;
	    }
	    // The whole path is drawn again on every move; clearing the same pixels twice changes
	    // nothing, so this only adds the new part.
	    _tattooCanvas.drawPath(gEraserPath, mPaint);
	    _editTattoo.invalidate();
	}
	
	private void erase_end() {
		gEraserPath.lineTo(mX, mY);
    	
		_editTattoo.invalidate();
    	// The path is emptied for the next stroke; pixels already cleared stay cleared in
    	// _tattooBM.
    	gEraserPath.reset();
	}
}
