/*
 * Runs a full-screen camera screen that lays a movable, tintable, erasable tattoo image over the
 * live preview, then draws that image onto the captured photo and saves the result as a JPEG.
 * onCreate stacks three layers: the camera Preview, the tattoo editing view and the control
 * buttons. The Preview listener calls initializeControlWidget once the camera is ready, and that
 * method reads the supported camera settings and wires the setting buttons. The tattoo lives in
 * shared state: _tattooBM is the shown, erasable bitmap; _tattooPixel with _tattW and _tattH holds
 * the untinted source pixels that the hue step redraws from; and _tattooMatrix places the image on
 * screen. Capture runs takepicture, an optional autofocus, jpegCallback and then
 * processCustomMode, which saves the file, starts a preview activity on success and always
 * finishes this activity.
 */
package com.garlerix.TattooCamPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerix.ImageProcessing.ColorEffect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * mycam class is the main UI of 'Tattoo Camera'
 */

public class mycam extends Activity 
{
    static final String CUSTOM_GHOST_MODE = "customGhost";
 
    /**
     * Request code that changeTattoo passes to startActivityForResult when the user adds a tattoo
     * from the gallery; onActivityResult acts only on results that carry this code.
     */
    private static final int SELECT_PICTURE = 1;
 
    /**
     * Intent extra key under which processCustomMode hands the saved JPEG path to the PicPreview
     * activity.
     */
    private static final String IMG_PATH = "img_path";
 
    private final static String _getSavedPath = "/sdcard/dev/pix/";
 
    LayoutInflater controlInflater = null;
 
    FrameLayout _camPrevHolder = null;
 
    /**
     * Set to the output JPEG path just after the output stream opens, and before any pixels are
     * written, so it is assigned even if compositing fails later.
     */
    public String _resultPath = "";
 
    /**
     * Created lazily by setReturnVal, so every key added in one session builds up in the same
     * result Intent.
     */
    private Intent _retDat = null;
 
    /**
     * Each mode field below is an index into its matching list: _meters, _focus, _wb, _flashs,
     * _picSizes or _isos. The field's button advances it and wraps it back to 0 at the end of the
     * list.
     */
    private int _meterMode = 0;
    private int _afMode = 0;
    private int _wbMode = 0;
    private int _flashMode = 0;
    private int _sizeMode = 0;
    private int _isoMode = 0;
 
    String _qualityMode = "raw";
 
    private boolean _isFocusing = false;
 
    /**
     * Ringer service and the ringer mode to restore. The sound button changes the device-wide
     * ringer mode, and onPause puts _soundMode back.
     */
    private AudioManager _soundMgr = null;
 
    private int _soundMode = 0;
 
    /**
     * Resource id of the built-in tattoo. It is decoded in onCreate and replaced by changeTattoo
     * when the user picks one of the built-in sets.
     */
    private int _useTattooID = R.drawable.u1;
    private int _gNow = 0;

    /**
     * Snapshot of _tattooMatrix taken when a gesture starts. Each move event rebuilds from this
     * snapshot, so it applies the total offset or scale since the gesture began instead of adding
     * increments together.
     */
    Matrix _savedMatrix = new Matrix();

    /**
     * Maps tattoo bitmap pixels into the edit view. processCustomMode scales it further to picture
     * coordinates before drawing onto the photo.
     */
    Matrix _tattooMatrix = new Matrix();
    /**
     * Mutable bitmap shown in the edit view. _tattooCanvas draws eraser strokes into it, and it is
     * recycled and replaced whenever a new tattoo is decoded or re-tinted.
     */
    private Bitmap _tattooBM = null;
    private Canvas _tattooCanvas = null;
    /**
     * Untinted ARGB pixels of the current tattoo, _tattW wide and _tattH tall. _tattW is also the
     * row stride for getPixels and for the hue redraw.
     */
    private int[] _tattooPixel = null;
    private int _tattW = 0, _tattH = 0;
    /**
     * 0 or 1. It records whether the mirror button has flipped the image an odd number of times,
     * and it chooses the sign of the width in the mirror's correcting shift.
     */
    private int _flipside = 0;
    /**
     * Size of the edit view, recorded by the first layout pass that reports a non-zero size.
     */
    private int _tattIViewW = 0, _tattIViewH = 0;
    /**
     * Screen point used as the centre for rotation and pinch scaling. findTattooCenter keeps it at
     * origin plus half the bitmap size, and rotateTattoo creates it at (0,0) if it is still null.
     */
    private PointF _tattooPivot = null;
    /**
     * Top-left of the tattoo in view coordinates as tracked through drags. Only translations are
     * folded into it; scaling and rotation do not move it.
     */
    private PointF _tattooOrigin = new PointF();
    /**
     * Drag offset of the current one-finger gesture. It is added into _tattooOrigin and cleared to
     * zero when the finger lifts or a second finger lands.
     */
    private float _movedTattX = 0, _movedTattY = 0;

    /**
     * Builds the hue-rotation colour matrix that processHueMasterMode applies while redrawing the
     * tattoo pixels.
     */
    private ColorEffect _fx = new ColorEffect();
    private Canvas _tattHueCV = null;
    private PopupWindow _huepopUp = null;

    /**
     * Touch-gesture states for _touchHandler: no gesture, one-finger drag, or two-finger pinch and
     * rotate.
     */
    private final int NONE = 0;
    private final int DRAG = 1;
    private final int ZOOM = 2;

    int _touchMode = NONE;

    /**
     * _start is where the first finger went down. _mid is the latest two-finger midpoint, which is
     * also the centre the zoom buttons scale around; it starts at (0,0), the view's top-left.
     */
    PointF _start = new PointF();
    PointF _mid = new PointF();
    /**
     * Finger spacing and angle captured when the second finger lands. Each pinch move compares
     * against these to get a scale ratio and a rotation delta.
     */
    float _oldDist = 1f;
    private double _oldDegree = 0;

    /**
     * _x0 receives the finger midpoint on every drag move.
     */
    private PointF _x0= new PointF(), _y0 = new PointF();

    private Camera.Size _curPrevSize = null;
 
    /**
     * Picture size last applied to the camera. processCustomMode divides it by the screen size to
     * scale the tattoo up to the photo.
     */
    private Camera.Size _curPicSize = null;
 
    /**
     * Tattoo opacity, from 0 to 255. Each press of the transparency button lowers it by 25, giving
     * 255, 230 and so on down to 5; the next press would reach -20, so it wraps back to 255. The
     * same value is applied as paint alpha when the tattoo is drawn onto the photo.
     */
    private int _alphaGhostVal = 255;
 
    private int _rotateDegree = 0;
 
    /**
     * Dialog ids handled by onCreateDialog.
     */
    private final int DIALG_TATTOO_CHOOSER = 0;
 
    private final int DIALOG_HIDE_GHOST = 1;
 
    public final int DIALOG_CAM_OPEN_ERROR = 2;
 
    /**
     * Event ids that the Preview listener receives: camera ready, or camera error with a message.
     */
    private final int INIT_LISTENER_EVENT = 0;
 
    private final int SHOW_DIALOG_EVENT = 1;
 
    /**
     * Message for the camera-error dialog. It must be set before
     * showDialog(DIALOG_CAM_OPEN_ERROR), because onCreateDialog reads it when it builds that
     * dialog.
     */
    public String _dialogErrMsg = "";
    private Exception _thrownEx = null;

    private int _usrGScale = 1;
    private int _usrGIdx = 0;
    /**
     * True while the eraser is on. The edit view then uses _touchDeleteHandler instead of the
     * move, zoom and rotate handler.
     */
    private boolean _delFrameEnable = false;
 
    private boolean _isUseUserGhost = false;
 
    /**
     * Builds the screen in layers. The Preview goes into cam_preview, the tattoo editing layer is
     * added on top of it, and the control layer is added last so it is drawn above both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or Android throws; the
        // full-screen flag is set at the same point.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera);
        // Camera events come back through this listener. Camera ready calls
        // initializeControlWidget, and a failure stores the message and shows the error dialog.
        // onResume installs an identical listener on each preview it creates.
        _preview = new Preview(this, new Preview.ICamPreviewListener(){

            @Override
            public void handleEvent (int eId, String msg)
            {
                switch (eId)
                {
                case INIT_LISTENER_EVENT:
                    initializeControlWidget();
                    break;
                    
                case SHOW_DIALOG_EVENT:
                    _dialogErrMsg = msg;
                    showDialog(DIALOG_CAM_OPEN_ERROR);
                    break;
                }
            }
        });
 
        _camPrevHolder = (FrameLayout) findViewById(R.id.cam_preview);
        _camPrevHolder.addView(_preview);
 
        // The inflater is kept in a field because initializeControlWidget inflates the hue popup
        // layout later from it.
        controlInflater = LayoutInflater.from(getBaseContext());
        View viewControl = controlInflater.inflate(R.layout.cam_control, null);
 
        //Inflate the tattoo editing layer
        View editghost = controlInflater.inflate(R.layout.edit_tattoo, null);
 
        ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
 
        this.addContentView(editghost, layoutParamsControl);
 
        _editTattooPicLayout = (FrameLayout) findViewById(R.id.tattooHolder);
        _editTattooPic = (ImageView) findViewById(R.id.tattooEditPic);
 
        // MATRIX scale type makes the view position its drawable only through setImageMatrix, so
        // _tattooMatrix alone controls placement.
        _editTattooPic.setScaleType(ScaleType.MATRIX);
        _editTattooPic.setOnTouchListener(_touchHandler);
        _savedMatrix.set(_editTattooPic.getImageMatrix());
 
        // Decoding needs _editTattooPic, which was found above, because the decode puts the new
        // bitmap straight into that view and resets its matrix.
        decodeTattooBM(_useTattooID);
 
        // The global layout listener fires on every layout pass. The zero check lets it record the
        // view size only until both dimensions are non-zero.
        ViewTreeObserver vto = _editTattooPic.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener (){

            @Override
            public void onGlobalLayout ()
            {
                // Save the tattoo view size for further use
                if (_tattIViewW == 0 || _tattIViewH == 0)
                {
                    _tattIViewW = _editTattooPic.getWidth();
                    _tattIViewH = _editTattooPic.getHeight(); 
                }
            }});
 
        this.addContentView(viewControl, layoutParamsControl);
 
        _shutter = (ImageButton) findViewById(R.id.shutter);
        // Pressing the shutter disables itself and the setting buttons so no second capture or
        // setting change starts while the camera is busy. takepicture re-enables them all when
        // there is no preview; the failure paths restore only the shutter.
        _shutter.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                _shutter.setEnabled(false);
                _shutter.setImageResource(R.drawable.shutter_press);
                _meterButt.setEnabled(false);
                _afButt.setEnabled(false);
                _wbButt.setEnabled(false);
                _flashButt.setEnabled(false);
                _qtyButt.setEnabled(false);
                _rotateButt.setEnabled(false);
                _trnprntButt.setEnabled(false);
                _soundButt.setEnabled(false);
                _sizeButt.setEnabled(false);
                _isoButt.setEnabled(false);
                _tattooButt.setEnabled(false);
                _hueButt.setEnabled(false);
                _mirrorButt.setEnabled(false);
                takepicture();
            }
        });
 
        _controlPanel = (LinearLayout) findViewById(R.id.cam_panel_bar);
        _camPreHolder = (LinearLayout) findViewById(R.id.camPreHolder);
 
        _focusFrame = (ImageView) findViewById(R.id.focus_frame);
        _meterButt = (ImageButton) findViewById(R.id.meter_butt);
        _afButt = (ImageButton) findViewById(R.id.af_butt);
        _wbButt = (ImageButton) findViewById(R.id.wb_butt);
        _flashButt = (ImageButton) findViewById(R.id.flash_butt);
        _qtyButt = (ImageButton) findViewById(R.id.quality_butt);
        _sizeButt = (TextView) findViewById(R.id.txt_size);
        _isoButt = (TextView) findViewById(R.id.iso_text);
        _isoIcon = (ImageView) findViewById(R.id.iso_icon);
        _rotateButt = (ImageButton) findViewById(R.id.rotate_butt);
        _trnprntButt = (ImageButton) findViewById(R.id.transparent_butt);
        _zoominButt = (ImageButton) findViewById(R.id.zoomin_butt);
        _zoomoutButt = (ImageButton) findViewById(R.id.zoomout_butt);
        _tattooButt = (ImageButton) findViewById(R.id.tattpick_butt);
        _soundButt = (ImageButton) findViewById(R.id.sound_butt);
 
        _hueButt = (ImageButton) findViewById(R.id.hue_butt);
        _mirrorButt = (ImageButton) findViewById(R.id.mirror_butt);
 
        _eraserButt = (ImageButton) findViewById(R.id.eraser_butt);
        // Turning the eraser on first bakes the current rotation, scale and mirror into the
        // pixels. The matrix then holds a plain translation, so rgX and rgY can map touches
        // without handling rotation. Turning it off only switches the touch handler back.
        _eraserButt.setOnClickListener(new OnClickListener (){

            @Override
            public void onClick (View v)
            {
                _delFrameEnable = !_delFrameEnable;
                if (_delFrameEnable)
                {
                    _editTattooPic.setOnTouchListener(_touchDeleteHandler);
                    _eraserButt.setImageResource(R.drawable.eraser_mini_on);
 
                    // Applies _tattooMatrix to the pixels. The new bitmap's size is the bounding
                    // box of the transformed image; for example, a 200x100 tattoo rotated 90
                    // degrees becomes 100x200.
                    Bitmap newbm = Bitmap.createBitmap(_tattooBM, 0, 0, _tattooBM.getWidth(), _tattooBM.getHeight(), _tattooMatrix, true);
                    _tattooBM.recycle();
                    _tattooBM = null;
                    int bw = newbm.getWidth(); 
                    int bh = newbm.getHeight();
 
                    // Drawing the baked image onto a fresh ARGB_8888 bitmap gives _tattooCanvas a
                    // writable target for the CLEAR-mode eraser strokes.
                    _tattooBM = Bitmap.createBitmap(newbm.getWidth(), newbm.getHeight(), Bitmap.Config.ARGB_8888);
                    _tattooCanvas = new Canvas(_tattooBM);
                    _tattooCanvas.drawBitmap(newbm, 0, 0, null);
                    // The untinted pixels are baked the same way, for the hue step to rebuild from.
                    Bitmap plain = Bitmap.createBitmap(Bitmap.createBitmap(_tattooPixel, _tattW, _tattH, Bitmap.Config.ARGB_8888),
                            0, 0, _tattW, _tattH, _tattooMatrix, true);
                    // _tattW and _tattH now take the baked size, so later hue redraws use the
                    // right stride and dimensions for the new _tattooPixel.
                    _tattW = plain.getWidth();
                    _tattH = plain.getHeight();
                    _tattooPixel = new int[_tattW*_tattH];
                    plain.getPixels(_tattooPixel, 0, _tattW, 0, 0, _tattW, _tattH);
                    plain.recycle();
                    newbm.recycle();
                    System.gc();
                    
                    // Centres the baked bitmap on the pivot the user had. For example, a pivot at
                    // (300,400) and a baked size of 200x100 give an origin of (200,350). Integer
                    // division drops half a pixel for odd sizes.
                    float newx = _tattooPivot.x-(bw/2);
                    float newy = _tattooPivot.y-(bh/2);
                    _tattooOrigin.set(newx, newy);
                    // The reset drops the old rotation and scale, which are now in the pixels, and
                    // keeps only the translation to the new origin.
                    _tattooMatrix.reset();
                    _tattooMatrix.postTranslate(newx, newy);
                    _editTattooPic.setImageBitmap(_tattooBM);
                    _editTattooPic.setImageMatrix(_tattooMatrix);
                }
                else
                {
                    // Switching off leaves the baked and erased pixels as they are; only the touch
                    // handler and the icon change back.
                    _editTattooPic.setOnTouchListener(_touchHandler);
                    _eraserButt.setImageResource(R.drawable.eraser_mini_off);
                }
                Toast.makeText(mycam.this, "TATTOO ERASING MODE : " + (_delFrameEnable ? "ON" : "OFF") , Toast.LENGTH_LONG).show(); // Display RESULT
            }});
 
        // Records the ringer mode as the app starts, so onPause can undo any change made with the
        // sound button.
        _soundMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        _soundMode = _soundMgr.getRingerMode();
    }
 
    /**
     * Restores the ringer mode, removes the Preview from its holder and lets it tear down its
     * camera, then drops the reference so onResume builds a fresh one.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        _soundMgr.setRingerMode(_soundMode);
        _camPrevHolder.removeAllViews();
        System.gc();
        if (_preview != null)
            _preview.onDestroy();
        _preview = null;
    }

    /**
     * A new Preview is built only when onPause cleared the old one, so the first resume after
     * onCreate keeps the preview created there. Its ready event runs initializeControlWidget
     * again.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (_preview == null)
        {
            _preview = new Preview(this, new Preview.ICamPreviewListener()
            {
                @Override
                public void handleEvent (int eId, String msg)
                {
                    switch (eId)
                    {
                    case INIT_LISTENER_EVENT:
                        initializeControlWidget();
                        break;
                        
                    case SHOW_DIALOG_EVENT:
                        _dialogErrMsg = msg;
                        showDialog(DIALOG_CAM_OPEN_ERROR);
                        break;
                    }
                }
            });
            _camPrevHolder.addView(_preview);
        }
    }
 
    /**
     * Detaches drawables from both view trees, recycles the tattoo bitmap and clears the fields,
     * so the views, bitmaps and camera lists are no longer held by this activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        //unbind drawables to this activity
        unbindDrawables(findViewById(R.id.camPreHolder));
        unbindDrawables(findViewById(R.id.cameraUICtrl));
 
        if (_tattooBM != null && !_tattooBM.isRecycled())
            _tattooBM.recycle();
        _tattooBM = null;
        _tattooCanvas = null;
        _tattHueCV = null;
        _tattooPixel = null;
 
        _hueButt = null;
        _mirrorButt = null;
 
        _shutter = null;
        _camera = null;
        _preview = null;
        controlInflater = null;
        _controlPanel = null;
        _camPreHolder = null;
        _resultPath = null;
        _retDat = null;
        _focusFrame = null;
        _meterButt = null;
        _afButt = null;
        _wbButt = null;
        _flashButt = null;
        _qtyButt = null;
        _rotateButt = null;
        _trnprntButt = null;
        _zoominButt = null;
        _zoomoutButt = null;
        _soundButt = null;
        _sizeButt = null;
        _isoButt = null;
        _isoIcon = null;
        _tattooButt = null;
        _qualityMode = null;
        _soundMgr = null;
        _camPrevHolder = null;
        _antibands = null;
        _flashs = null;
        _focus = null;
        _meters = null;
 
        _scene = null;
        _wb = null;
        _picSizes = null;
        _previewSizes = null;
        _effects = null;
        _isos = null;
        _savedMatrix = null;
        _tattooMatrix = null;
        _start = null;
        _mid = null;
        _x0= null;
        _y0 = null;
        _curPrevSize = null;
        _curPicSize = null;
        _dialogErrMsg = null;
        _thrownEx = null;
        System.gc();
    }
 
    /**
     * un-bind all resource binders
     * 
     * @param view application's view need to un-bind resources
     */
    private void unbindDrawables(View view)
    {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try{
            ((ViewGroup) view).removeAllViews();
            }
            catch(java.lang.UnsupportedOperationException e)
            {
               String s =  e.getMessage();
            }
        }
    }
 
    /**
     *  Set return key-valued data to cam's parent after took a particular picture
     * 
     * @param key The return data's key
     * @param value The return data's value
     */
    public void setReturnVal (String key, String value)
    {
        if (key != null)
        {
            if (_retDat == null)
                _retDat = new Intent();
            _retDat.putExtra(key, value);
            this.setResult(RESULT_OK, _retDat);
        }
    }

    /**
     * Handles the gallery pick started by changeTattoo. The picked Uri becomes a file path, and
     * for a MediaStore Uri the real path is looked up. AddNewUsrLibDialog then prepares the image,
     * and its callback swaps in the new tattoo. Any exception, including a null Intent, ends as a
     * toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK && requestCode == SELECT_PICTURE)
        {
            try
            {
                String imgPath = data.getData().getPath();
                // For a MediaStore content URI the file path is looked up in its DATA column.
                if (imgPath != null) {
                    //check real path
                    if (MediaStore.AUTHORITY.equals(data.getData().getAuthority())) {
                        //it's external image, needs to convert uri to real path
                        imgPath = getRealPathFromURI(data.getData());
                    }
                    
                    // On a bitmap, the old tattoo is recycled and the new one becomes both the
                    // shown bitmap and the untinted source, using w and h as its size and row
                    // stride. The matrix is reset and the coordinates are cleared before
                    // findTattooCenter, so the pivot becomes half the size; a 256x128 tattoo gets
                    // a pivot of (128,64).
                    AddNewUsrLibDialog d = new AddNewUsrLibDialog(this, imgPath, new AddNewUsrLibDialog.IAddNewUsrLibDialogListener() {
                        public void onDialogResult(Bitmap bm, int w, int h, String outpath, String msg)
                        {
                            if (msg != null)
                                Toast.makeText(mycam.this, msg, Toast.LENGTH_SHORT).show();
                            if (bm != null)
                            {
                                if (_tattooBM != null && !_tattooBM.isRecycled())
                                    _tattooBM.recycle();
                                _tattooBM = bm;
                                _tattW = w;
                                _tattH = h;
                                _tattooPixel = new int[_tattW*_tattH];
                                _tattooBM.getPixels(_tattooPixel, 0, _tattW, 0, 0, _tattW, _tattH);
                                _tattooCanvas = new Canvas(_tattooBM);
                                _editTattooPic.setImageBitmap(_tattooBM);
                                _tattooMatrix.reset();
                                _editTattooPic.setImageMatrix(_tattooMatrix);
                                _editTattooPic.invalidate();
                                resetTattooCoordinate();
                                findTattooCenter(_tattW, _tattH);
                            }
                        };
                    });
                    
                    d.show();
                }
            }
            catch (Exception e)
            {
               Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row that the content Uri returns, which holds
     * the image's file path.
     */
    private String getRealPathFromURI(Uri contentUri)
    {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
 
    /**
     * With no preview it re-enables the shutter and the setting buttons and stops. Otherwise, in
     * auto-focus mode it focuses first and captures in _autoFocusCb; in other modes it captures at
     * once.
     */
    private void takepicture()
    {
        if (_preview == null)
        {
            _shutter.setEnabled(true);
            _shutter.setImageResource(R.drawable.shutter);
            _meterButt.setEnabled(true);
            _afButt.setEnabled(true);
            _wbButt.setEnabled(true);
            _flashButt.setEnabled(true);
            _qtyButt.setEnabled(true);
            _rotateButt.setEnabled(true);
            _trnprntButt.setEnabled(true);
            _soundButt.setEnabled(true);
            _sizeButt.setEnabled(true);
            _isoButt.setEnabled(true);
            _tattooButt.setEnabled(true);
            _hueButt.setEnabled(true);
            _mirrorButt.setEnabled(true);
        }
        else
        {
            if (_preview.camera != null)
            {
                Camera.Parameters prm = _preview.camera.getParameters();
                String fmode = prm.getFocusMode();
                // Both prm and the FOCUS_MODE_AUTO constant are non-null here, so this test fails
                // only when getFocusMode returns null, and only that case takes the guarded
                // capture below.
                if (prm != null && fmode != null && Camera.Parameters.FOCUS_MODE_AUTO != null)
                {
                    if (fmode.equals(Camera.Parameters.FOCUS_MODE_AUTO))
                        _preview.camera.autoFocus(_autoFocusCb);
                    else
                        _preview.camera.takePicture(shutterCallback, rawCallback,
                                jpegCallback);
                }
                else
                {
                    try {
                       _preview.camera.takePicture(shutterCallback, rawCallback,
                                jpegCallback);
                    } catch (RuntimeException e) {
                        // A RuntimeException restores the shutter so the user can retry. Other
                        // exceptions only show a toast.
                        Toast.makeText(mycam.this, e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        _shutter.setImageResource(R.drawable.shutter);
                        _shutter.setEnabled(true);
                    } catch (Exception e) {
                        Toast.makeText(mycam.this, e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
 
    /**
     * Both of these callbacks do nothing; the captured image is handled entirely in jpegCallback.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter()
        {
        }
    };
 
    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] _data, Camera _camera)
        {
        }
    };
 
    /**
     * Composites the tattoo onto the captured JPEG and writes the result. It first frees the
     * editing UI, decodes the photo at or below 1,920,000 pixels, draws the tattoo scaled from
     * screen to picture coordinates, saves at JPEG quality 80 and opens PicPreview. In every
     * outcome after the storage check, the finally block recycles the bitmaps and finishes the
     * activity.
     */
    private void processCustomMode(byte[] _data, Camera _camera)
    {
        FileOutputStream outStream = null;
        Bitmap vTargetBitmap = null, bottomImage = null;
        Date date = null;
 
        // The editing view, the pixel array and both layers are dropped before the full-size photo
        // is decoded, to free memory. The screen cannot be used again afterwards, and the activity
        // finishes at the end.
        _editTattooPic = null;
        _tattooPixel = null;
        _camPreHolder.removeAllViews();
        _editTattooPicLayout.removeAllViews();
        
        System.gc();
        
        // Without mounted external storage nothing is saved, and the activity closes after the
        // toast.
        if (!Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED))
        {
            Toast.makeText(mycam.this, "SD-Card is not available!", Toast.LENGTH_LONG).show();
            finish();
        }
        else
        {    
            try
            {
                // A save path starting with "/sdcard" is made relative so it can be put under
                // getExternalStorageDirectory. "/sdcard/TattooCam" becomes "TattooCam"
                // (substring(8) also skips the slash), and "/sdcard" alone becomes "", meaning the
                // storage root.
                String savedir = Prefs.getSavedPath(this);
                if (savedir.length() == 7 && savedir.equals("/sdcard"))
                    savedir = "";
                else if (savedir.length() > 7 && savedir.substring(0, 7).equals("/sdcard"))
                    savedir = savedir.substring(8, savedir.length());
                
                File scDirectory;
                // The gallery folder is used when that preference is on and a gallery path exists;
                // otherwise the configured save folder is used.
                if (Prefs.getIsSaveInGal(this))
                {
                    String galpath = TattooCamProActivity.getSystemGalleryPath();
                    if (galpath != null)
                        scDirectory = new File (galpath);
                    else
                        scDirectory = new File(android.os.Environment.getExternalStorageDirectory(),
                                savedir);
                }
                else
                    scDirectory = new File(android.os.Environment.getExternalStorageDirectory(),
                        savedir);
                
                // The result of mkdirs is not checked. If the folder cannot be made, opening the
                // output stream below throws FileNotFoundException, which is reported by its own
                // catch.
                if (!scDirectory.exists())
                    scDirectory.mkdirs();

                // The name is IMG_ followed by the four-digit year, two-digit month and day, an
                // underscore, and hours, minutes and seconds. The deprecated Date getters need
                // +1900 on the year and +1 on the 0-based month.
                date = new Date();
                String outpath = String.format("%s/%s%d%02d%02d_%02d%02d%02d.jpg",
                       scDirectory.getAbsolutePath(),
                        "IMG_",
                        (date.getYear()+1900), date.getMonth()+1, date.getDate(),
                        date.getHours(), date.getMinutes(), date.getSeconds());

                outStream = new FileOutputStream(outpath);
                _resultPath = outpath;

                // Only the bounds are decoded first. Width and height are then halved together
                // until the pixel count is at most 1,920,000, and the sample size doubles each
                // time. For example, 3264x2448 (7,990,272 pixels) becomes 1632x1224 (1,997,568,
                // still too many), then 816x612 with scale 4.
                int width_tmp,height_tmp;   
                int scale;
                scale = 1;
                // Decode image size
                BitmapFactory.Options decodeOp = new BitmapFactory.Options();
                decodeOp.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(_data, 0, _data.length, decodeOp);
 
                // Set width/height of recreated image   
                width_tmp = decodeOp.outWidth;
                height_tmp = decodeOp.outHeight;
                
                // scale the bitmap down while it is larger than 1920000 pixels
                while(width_tmp*height_tmp > (1920*1000))
                {
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }
 
                decodeOp.inJustDecodeBounds = false;
                decodeOp.inSampleSize = scale;
                bottomImage = BitmapFactory.decodeByteArray(_data, 0, _data.length, decodeOp);
                               
                // The photo is drawn onto a mutable ARGB_8888 bitmap of the computed size, so the
                // tattoo can be painted over it.
                vTargetBitmap = Bitmap.createBitmap(width_tmp,
                        height_tmp, Bitmap.Config.ARGB_8888);
                
                Canvas comboImage = new Canvas(vTargetBitmap);

                comboImage.drawBitmap(bottomImage, 0f, 0f, null);
                
                // The tattoo was placed in screen pixels, so its matrix is stretched by picture
                // size over screen size on each axis. For example, a 1600x1200 picture on an
                // 800x480 screen scales x by 2.0 and y by 2.5.
                int scrW = getBaseContext().getResources().getDisplayMetrics().widthPixels;
                int scrH = getBaseContext().getResources().getDisplayMetrics().heightPixels;
                float upsclH = ((float)_curPicSize.height/scrH);
                float upsclW = ((float)_curPicSize.width/scrW); 
                
                _tattooMatrix.postScale(upsclW, upsclH);
 
                // Bitmap filtering smooths the scaled-up tattoo, and the alpha repeats the
                // transparency the user chose in the edit view.
                Paint gpaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                gpaint.setAlpha(_alphaGhostVal);
 
                comboImage.drawBitmap(_tattooBM, _tattooMatrix, gpaint);

                // The stream is closed here on success. The finally block closes it again on every
                // path and ignores any IOException from that close.
                vTargetBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
                outStream.close();
                
                Intent previewIntent = new Intent(this, PicPreview.class);
                previewIntent.putExtra(IMG_PATH, _resultPath);
                startActivity(previewIntent);
            }
            catch (FileNotFoundException e)
            {
                Toast.makeText(mycam.this, "File Not Found Error! " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            catch (IOException e)
            {
                Toast.makeText(mycam.this, "IO Error! " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            catch (OutOfMemoryError e)
            {
                Toast.makeText(mycam.this, "Insufficient memory error! Please try reduce the photograph size.", Toast.LENGTH_LONG).show();
            }
            catch (Exception e)
            {
                Toast.makeText(mycam.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            finally
            {    
                // The photo bitmaps and the tattoo are recycled on every path, and the activity
                // finishes whether or not the save worked.
                if (bottomImage != null)
                    bottomImage.recycle();
                if (vTargetBitmap != null)
                    vTargetBitmap.recycle();
                if (_tattooBM != null && !_tattooBM.isRecycled())
                    _tattooBM.recycle();
                _tattooBM = null;
                if (outStream != null)
                    try { outStream.close(); } catch (IOException e) {}
                System.gc();
                finish();
            }
        }
    }
 
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] _data, Camera _camera)
        {
            // No JPEG data restores the idle icons and the shutter. The other controls disabled
            // by the shutter stay disabled.
            if (_data == null)
            {
                _focusFrame.setImageResource(R.drawable.focus_frame);
                _shutter.setImageResource(R.drawable.shutter);
                _shutter.setEnabled(true);
            }
            else
            {
                processCustomMode(_data, _camera);
            }
        }
    };
 
    /**
     * The focus frame shows the success icon whatever _success reports, and the picture is taken
     * either way. A RuntimeException from takePicture restores the shutter; other exceptions only
     * show a toast.
     */
    AutoFocusCallback _autoFocusCb = new AutoFocusCallback() {
       @Override
        public void onAutoFocus (boolean _success, Camera _camera)
        {
            _focusFrame.setImageResource(R.drawable.focus_frame_ok);
            try
            {
                _preview.camera.takePicture(shutterCallback, rawCallback,
                        jpegCallback);
            }
            catch (RuntimeException e)
            {
                Toast.makeText(mycam.this, e.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                _shutter.setImageResource(R.drawable.shutter);
                _shutter.setEnabled(true);
            }
            catch (Exception e)
            {
               Toast.makeText(mycam.this, e.getMessage(),
                                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Change the tattoo image to the chosen design
     * 
     * @param setId The tattoo set index
     * @param designId The design index inside the set
     * @param fname The user tattoo file name
     */
    private void changeTattoo(int setId, int designId, String fname)
    {
        switch (setId)
        {
        case 0:
            _useTattooID = TattooDatabase.grafityResid[designId];
            break;
        case 1:
            _useTattooID = TattooDatabase.japanese[designId];
            break;
        case 2:
            _useTattooID = TattooDatabase.thaiResId[designId];
            break;
        case 3:
            _useTattooID = TattooDatabase.tribalResId[designId];
            break;
        case 4:
            _useTattooID = TattooDatabase.urbanResId[designId];
            break;
        case 5:
            _useTattooID = TattooDatabase.vineResid[designId];
            break;
        case 6:
            // user library: the first item adds a new user tattoo
            if (designId == 0)
            {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Add new user tattoo.."), SELECT_PICTURE);
                return;
            }
            decodeTattooBM(Prefs.getUserLibPath(this) + "/" + fname);
            return;
        default:
            // installed tattoo packages follow the built-in sets
            int pkgidx = setId - 7;
            // A null drawable leaves the current tattoo unchanged.
            Drawable tatt = TattooCamProActivity.tattooDatabase.getDrawable(pkgidx, designId);
            if (tatt != null)
                decodeTattooBM(tatt);
            return;
        }
        decodeTattooBM(_useTattooID);
    }
 
    /**
     * The widgets below are found in onCreate. The shutter and the eraser are wired there;
     * initializeControlWidget attaches the listeners of the others.
     */
    ImageButton _qtyButt;
 
    ImageButton _zoominButt;
 
    ImageButton _zoomoutButt;
 
    TextView _sizeButt;
 
    TextView _isoButt;
 
    ImageView _isoIcon;
 
    ImageButton _tattooButt;
 
    ImageButton _rotateButt;
 
    ImageButton _trnprntButt;
 
    ImageButton _shutter;
 
    ImageButton _meterButt;
 
    ImageButton _afButt;
 
    ImageButton _flashButt;
 
    ImageButton _wbButt;
 
    LinearLayout _camPreHolder;
 
    LinearLayout _controlPanel;

    ImageView _focusFrame;

    Camera _camera;

    ImageView _editTattooPic;

    private FrameLayout _editTattooPicLayout;
 
    ImageButton _soundButt;

    private ImageButton _hueButt;

    private ImageButton _mirrorButt;

    private ImageButton _eraserButt;
 
    /**
     * Runs when the camera reports ready. It reads the supported settings, wires the setting
     * buttons to cycle through them, hides buttons the camera cannot use, picks the largest
     * picture size of at most 1,920,000 pixels, and builds the hue popup. It returns at once if
     * there is no preview or camera yet.
     */
    public void initializeControlWidget()
    {
    	if(_preview == null || _preview.camera == null)
    		return;
    	
        Camera.Parameters params = _preview.camera.getParameters();
 
        _antibands = params.getSupportedAntibanding();

        _flashs = params.getSupportedFlashModes();
        _focus = params.getSupportedFocusModes();

        _scene = params.getSupportedSceneModes();
        _wb = params.getSupportedWhiteBalance();

        _picSizes = params.getSupportedPictureSizes();
        _previewSizes = params.getSupportedPreviewSizes();

        // Metering, ISO and effect values have no typed getters, so they are parsed from the
        // flattened "key=value;key=value" string.
        String allparam = params.flatten();
        
        // These lists are filled only while null. When onResume builds a new preview and this runs
        // again, the first parse is kept instead of appending the same values a second time.
        if (_meters == null)
        {
            _meters = new ArrayList<String>();
            extractStringParam(allparam, METERING_MODES, _meters);
        }
        
        if (_isos == null)
        {
            _isos = new ArrayList<String>();
            extractStringParam(allparam, ISO_MODES, _isos);
        }
        
        if (_effects == null)
        {
            _effects = new ArrayList<String>();
            extractStringParam(allparam, EFFECT_MODES, _effects);
        }

        // Each press moves to the next metering mode and wraps around. With three modes, index 2
        // goes to 0.
        this._meterButt.setOnClickListener(new OnClickListener(){
            public void onClick(View v)
            {
                if (_meters.size() != 0)
                {
                    _meterMode++;
                    if (_meterMode >= _meters.size())
                        _meterMode = 0;
                    setMeteringMode(_meters.get(_meterMode));
                }
            }});

        // getSupportedFlashModes returns null on a camera without flash. The check further down
        // hides this button in that case, so the click cannot reach a null list.
        this._flashButt.setOnClickListener(new OnClickListener(){
            public void onClick(View v)
            {
                if (_flashs.size() != 0)
                {
                    _flashMode++;
                    if (_flashMode >= _flashs.size())
                        _flashMode = 0;
                    setFlashMode(_flashs.get(_flashMode));
                }
            }});

        this._wbButt.setOnClickListener(new OnClickListener(){
            public void onClick(View v)
            {
                if (_wb.size() != 0)
                {
                    _wbMode++;
                    if (_wbMode >= _wb.size())
                        _wbMode = 0;
                    setWBmode(_wb.get(_wbMode));
                }
            }});

        this._afButt.setOnClickListener(new OnClickListener(){
            public void onClick(View v)
            {
                if (_focus.size() != 0)
                {
                    _afMode++;
                    if (_afMode >= _focus.size())
                        _afMode = 0;
                    setAFmode(_focus.get(_afMode));
                }
            }});

        this._isoButt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick (View v)
            {
                if (_isos.size() != 0)
                {
                    _isoMode++;
                    if (_isoMode >= _isos.size())
                        _isoMode = 0;
                    setISO(_isos.get(_isoMode));
                }
            }
        });

        this._qtyButt.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
            }
        });

        // Moves to the next picture size of at most 1,920,000 pixels and skips larger ones. With
        // sizes 2592x1944, 1600x1200 and 640x480, index 1 goes to 2; index 2 wraps to 0, which is
        // too large at 5,038,848 pixels, so it lands on 1.
        this._sizeButt.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                Camera.Size s;
                do
                {
                    _sizeMode++;
                    if (_sizeMode >= _picSizes.size())
                        _sizeMode = 0;
                    s = _picSizes.get(_sizeMode);
                }
                while(s.height*s.width > 1920*1000);
                
                setPictureSize(s);
            }
        });

        // A null or empty list hides the button. Otherwise the camera's current value is applied,
        // so the button shows the matching icon.
        if (_flashs == null)
            _flashButt.setVisibility(View.GONE);
        else
        {
            if (_flashs.size() > 0)
                setFlashMode(params.getFlashMode());
            else
                _flashButt.setVisibility(View.GONE);
        }

        if (_wb == null)
            _wbButt.setVisibility(View.GONE);
        else
        {
            if (_wb.size() > 0)
                setWBmode(params.getWhiteBalance());
            else
                _wbButt.setVisibility(View.GONE);
        }

        if (_focus == null)
            _afButt.setVisibility(View.GONE);
        else
        {
            if (_focus.size() > 0)
                setAFmode(params.getFocusMode());
            else
                _afButt.setVisibility(View.GONE);
        }

        if (_meters == null)
            _meterButt.setVisibility(View.GONE);
        else
        {
            // params.get returns the current value or null. setMeteringMode hides the button when
            // it gets null.
            if (_meters.size() > 0)
                setMeteringMode(params.get(METERING_MODE_KEY));
            else
                _meterButt.setVisibility(View.GONE);
        }
        
        if (_isos == null)
        {
            _isoButt.setVisibility(View.GONE);
            _isoIcon.setVisibility(View.GONE);
        }
        else
        {
            if (_isos.size() > 0)
                setISO(params.get(ISO_MODE_KEY));
            else
            {
                _isoButt.setVisibility(View.GONE);
                _isoIcon.setVisibility(View.GONE);
            }
        }

        // Pick the largest picture size of no more than 1920000 pixels.
        int maxAllowSize = 0;
        int maxAllowSizeIdx = 0;
        int pixel;
        
        for (int i = 0; i < _picSizes.size(); i++)
        {
            pixel = _picSizes.get(i).height * _picSizes.get(i).width;
            if (pixel <= (1920*1000))
            {
                    if (pixel > maxAllowSize)
                    {
                        maxAllowSize = pixel;
                        maxAllowSizeIdx = i;
                    }
            }
        }

        // If no size qualifies, index 0 stays selected. _sizeMode is set to the chosen index so
        // the size button cycles on from there.
        setPictureSize(_picSizes.get(maxAllowSizeIdx));
        _sizeMode = maxAllowSizeIdx;

        this._rotateButt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                rotateTattoo(-5);
            }
        });

        this._trnprntButt.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                _alphaGhostVal -= 25;
                if (_alphaGhostVal < 0)
                    _alphaGhostVal = 255;
                // ImageView.setAlpha(int) takes 0 to 255. It changes only the on-screen view; the
                // saved photo gets the same value through the paint in processCustomMode.
                _editTattooPic.setAlpha(_alphaGhostVal);
            }
        });
        // The zoom buttons scale by 5 percent about _mid, the last two-finger midpoint, or (0,0)
        // before any pinch. They change the matrix but not _tattooOrigin or _tattooPivot.
        this._zoominButt.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                _tattooMatrix.postScale(1.05f, 1.05f, _mid.x, _mid.y);
                _editTattooPic.setImageMatrix(_tattooMatrix);
            }
        });
        this._zoomoutButt.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                _tattooMatrix.postScale(0.95f, 0.95f, _mid.x, _mid.y);
                _editTattooPic.setImageMatrix(_tattooMatrix);
            }
        });
 
        this._tattooButt.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                showDialog(DIALG_TATTOO_CHOOSER);
            }
        });

        // Returning true consumes the long press, so no click fires after it and the chooser does
        // not open.
        this._tattooButt.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v)
            {
                return true;
            }
        });

        // Switches the device ringer between normal and silent, treating vibrate as silent.
        // onPause restores the mode recorded when the activity started.
        this._soundButt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                switch (_soundMgr.getRingerMode())
                {
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                    _soundMgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    _soundButt.setImageResource(R.drawable.sound_on);
                    break;
                    
                case AudioManager.RINGER_MODE_NORMAL:
                    _soundMgr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    _soundButt.setImageResource(R.drawable.sound_off);
                    break;
                }
            }
        });
        
        this._hueButt.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                if (!_huepopUp.isShowing())
                    _huepopUp.showAsDropDown(findViewById(R.id.lowerLeft), 0, -50);
                else
                    _huepopUp.dismiss();
            }
        });
 
        // Scaling x by -1 about x=0 also negates the translation. For example, with translation
        // 100 and width 200 the image would move to -300..-100; the pre-flip translation is read
        // first, and adding 2*100+200 brings it back to 100..300. On the next flip the width is
        // subtracted instead, returning the image to its first state.
        this._mirrorButt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                float[] val = new float[9];

                _tattooMatrix.getValues(val);
                _tattooMatrix.postScale(-1.0f, 1.0f);

                if (_flipside == 0)
                    _tattooMatrix.postTranslate((val[Matrix.MTRANS_X]*2)+_editTattooPic.getDrawable().getIntrinsicWidth(), 0.0f);
                else
                    _tattooMatrix.postTranslate((val[Matrix.MTRANS_X]*2)-_editTattooPic.getDrawable().getIntrinsicWidth(), 0.0f);

                _editTattooPic.setImageMatrix(_tattooMatrix);
                
                _flipside++;
                _flipside %= 2;
            }
        });

        //Set up hue change seekbar
        View hueChangeLayout = controlInflater.inflate(R.layout.hue_chage_layout, null);
        SeekBar hueSB = (SeekBar) hueChangeLayout.findViewById(R.id.hueSB);
        hueSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
 
            @Override
            public void onStopTrackingTouch (SeekBar seekBar)
            {
            }
 
            @Override
            public void onStartTrackingTouch (SeekBar seekBar)
            {
            }
 
            @Override
            public void onProgressChanged (SeekBar seekBar, int progress,
                    boolean fromUser)
            {
                // Seek bar progress is passed on as a percentage of the colour wheel.
                Log.d("DBG1", "progress="+progress);
                processHueMasterMode(progress);
            }});

        int scrW = getBaseContext().getResources().getDisplayMetrics().widthPixels;
        // The popup is as wide as the screen, 70 pixels tall and not focusable, so the activity
        // keeps receiving key events while it shows.
        _huepopUp = new PopupWindow(hueChangeLayout, scrW, 70, false);

        // The ringer mode is read again here, so onPause restores the mode from the moment the
        // camera became ready, and the sound icon is set to match it.
        _soundMode = _soundMgr.getRingerMode();
        switch (_soundMode)
        {
        case AudioManager.RINGER_MODE_SILENT:
        case AudioManager.RINGER_MODE_VIBRATE:
            _soundButt.setImageResource(R.drawable.sound_off);
            break;
        case AudioManager.RINGER_MODE_NORMAL:
            _soundButt.setImageResource(R.drawable.sound_on);
            break;
        }
    }

    /**
     * Rotates about the current pivot and applies the result to the view at once. On Android's
     * downward y axis a negative angle turns the image counter-clockwise, so the rotate button's
     * -5 turns it 5 degrees counter-clockwise each press.
     */
    private void rotateTattoo(float degrees)
    {
        if (_tattooPivot == null)
            _tattooPivot = new PointF();

        _tattooMatrix.postRotate(degrees, _tattooPivot.x, _tattooPivot.y);
        _editTattooPic.setImageMatrix(_tattooMatrix);
        Log.d("DBG", "rotated "+degrees+" dgr. pivot="+_tattooPivot.x+","+_tattooPivot.y);
    }

    /**
     * Applies the size only when the camera is open, records it for compositing, updates the size
     * label, and then picks a preview size with the same aspect ratio.
     */
    private void setPictureSize(Camera.Size size)
    {
        //ensure the camera preview is available
        if (_preview != null && _preview.camera != null)
        {
            _curPicSize = size;
            Camera.Parameters prms = _preview.camera.getParameters();
            int w = size.width;
            int h = size.height;
            prms.setPictureSize(w, h);
            _preview.camera.setParameters(prms);
            _sizeButt.setText(w + "x" + h);
            setPreviewSize(size);
        }
    }
 
    /**
     * Callers must check _preview first, as setPictureSize does. The preview is stopped, the first
     * preview size with exactly the picture's width-to-height ratio is used, and the preview is
     * restarted. For example, 1600x1200 (1.333) matches 640x480.
     */
    private void setPreviewSize(Camera.Size size)
    {
        _preview.camera.stopPreview();
        Camera.Parameters prms = _preview.camera.getParameters();
        int w = size.width;
        int h = size.height;

        float pratio = (float) w / h;
        float pvr;
        
        for (int i = 0; i < _previewSizes.size(); i++)
        {
            Camera.Size pv = _previewSizes.get(i);
            pvr = (float) pv.width / pv.height;
            if (pratio != pvr)
                continue;
            else
            {
                _curPrevSize = pv;
                prms.setPreviewSize(pv.width, pv.height);
                _preview.camera.setParameters(prms);
                _preview.camera.startPreview();
                return;
            }
        }
        
        //find closest ratio
        float div = 1.0f;
        int clostidx = 0;
        
        for (int i = 0; i < _previewSizes.size(); i++)
        {
            Camera.Size pv = _previewSizes.get(i);
            pvr = (float) pv.width / pv.height;
            if (Math.abs(pvr-pratio) < div)
            {
                clostidx = i;
                div = Math.abs(pvr-pratio);
            }
        }

        _curPrevSize = _previewSizes.get(clostidx);
        prms.setPreviewSize(_previewSizes.get(clostidx).width,_previewSizes.get(clostidx).height );
        _preview.camera.setParameters(prms);
        _preview.camera.startPreview();
    }

    /**
     * Set suitable metering mode 
     * 
     * @param mode The metering scheme
     */
    private void setMeteringMode(String mode)
    {
       if (_preview.camera != null)
       {
	    Camera.Parameters prms = _preview.camera.getParameters();
	    if (prms != null)
	    {
	        if (mode == null)
	            _meterButt.setVisibility(View.GONE);
	        else
	        {
	            if (mode.equals("meter-average"))
	            {
	                prms.set(METERING_MODE_KEY, "meter-average");
	                _meterButt.setImageResource(R.drawable.meter_avg);
	            }
	            else if (mode.equals("meter-center"))
	            {
	                prms.set(METERING_MODE_KEY, "meter-center");
	                _meterButt.setImageResource(R.drawable.meter_cen);
	            }
	            else if (mode.equals("meter-spot"))
	            {
	                prms.set(METERING_MODE_KEY, "meter-spot");
	                _meterButt.setImageResource(R.drawable.meter_spot);
	            }
	            else
	            {
	                _meterButt.setImageResource(R.drawable.meter_avg);
	            } 
	            _preview.camera.setParameters(prms);
	        }
	    }
       }
    }

    /**
     * Set suitable ISO
     * 
     * @param mode The ISO scheme
     */
    private void setISO(String mode)
    {
        if (_preview != null && _preview.camera != null)
        {
            // ISO button
            Camera.Parameters prms = _preview.camera.getParameters();
            if (prms != null)
            {
                if (mode == null)
                {
                    _isoButt.setVisibility(View.GONE);
                    _isoIcon.setVisibility(View.GONE);
                }
                else
                {
                    prms.set(ISO_MODE_KEY, mode);
                    _preview.camera.setParameters(prms);
                    _isoButt.setText(mode);
                }
            }
        }
    }

    /**
     * Set suitable Flash-Light mode
     * 
     * @param mode The mode scheme
     */
    private void setFlashMode(String mode)
    {
        if (_preview != null && _preview.camera != null)
        {
            Camera.Parameters prms = _preview.camera.getParameters();
            if (mode.equals("auto"))
            {
                prms.setFlashMode("auto");
                _flashButt.setImageResource(R.drawable.flash_auto);
            }
            else if (mode.equals("off"))
            {
                prms.setFlashMode("off");
                _flashButt.setImageResource(R.drawable.flash_off);
            }
            else if (mode.equals("on"))
            {
                prms.setFlashMode("on");
                _flashButt.setImageResource(R.drawable.flash_on);
            }
            else if (mode.equals("red-eye"))
            {
                prms.setFlashMode("red-eye");
                _flashButt.setImageResource(R.drawable.flash_redeye);
            }
            else if (mode.equals("torch"))
            {
                prms.setFlashMode("torch");
                _flashButt.setImageResource(R.drawable.flash_torch);
            }
            else
            {
                _flashButt.setImageResource(R.drawable.flash_auto);
            }
 
            _preview.camera.setParameters(prms);
        }
    }

/**
 * Set suitable WhiteBallance mode
 * 
 * @param mode The mode scheme
 */
    private void setWBmode(String mode)
    {
        if (_preview != null && _preview.camera != null)
        {
           Camera.Parameters prms = _preview.camera.getParameters();
            if (mode.equals("auto"))
            {
                prms.setWhiteBalance("auto");
                _wbButt.setImageResource(R.drawable.wb_awb);
            }
            else if (mode.equals("cloudy-daylight"))
            {
                prms.setWhiteBalance("cloudy-daylight");
                _wbButt.setImageResource(R.drawable.wb_clound);
            }
            else if (mode.equals("daylight"))
            {
                prms.setWhiteBalance("daylight");
                _wbButt.setImageResource(R.drawable.wb_sun);
            }
            else if (mode.equals("fluorescent"))
            {
                prms.setWhiteBalance("fluorescent");
                _wbButt.setImageResource(R.drawable.wb_fluorescent);
            }
            else if (mode.equals("incandescent"))
            {
                prms.setWhiteBalance("incandescent");
                _wbButt.setImageResource(R.drawable.wb_tungstan);
            }
            else if (mode.equals("shade"))
            {
                prms.setWhiteBalance("shade");
                _wbButt.setImageResource(R.drawable.wb_shade);
            }
            else if (mode.equals("twilight"))
            {
                prms.setWhiteBalance("twilight");
                _wbButt.setImageResource(R.drawable.wb_custom);
            }
            else if (mode.equals("warm-fluorescent"))
            {
                prms.setWhiteBalance("warm-fluorescent");
                _wbButt.setImageResource(R.drawable.wb_warm_fluorescent);
            }
            else
            {
                _wbButt.setImageResource(R.drawable.wb_awb);
            }
 
            _preview.camera.setParameters(prms);
       }
    }

   /**
    * Set suitable Auto-Focus mode
    * 
    * @param mode The mode scheme
    */
   private void setAFmode(String mode)
    {
        if (_preview != null && _preview.camera != null)
        {
            Camera.Parameters prms = _preview.camera.getParameters();
 
            if (mode.equals("auto"))
            {
                prms.setFocusMode("auto");
                _afButt.setImageResource(R.drawable.af_auto);
            }
            else if (mode.equals("infinity"))
            {
                prms.setFocusMode("infinity");
                _afButt.setImageResource(R.drawable.focus_tele);
            }
            else if (mode.equals("macro"))
            {
                prms.setFocusMode("macro");
                _afButt.setImageResource(R.drawable.focus_macro);
            }
            else if (mode.equals("edof"))
            {
                prms.setFocusMode("edof");
                _afButt.setImageResource(R.drawable.af_group);
            }
            else if (mode.equals("fixed"))
            {
                prms.setFocusMode("fixed");
                _afButt.setImageResource(R.drawable.af_single);
            }
            else
            {
                _afButt.setImageResource(R.drawable.af_auto);
            }
 
            _preview.camera.setParameters(prms);
       }
    }
 
    /**
     * Keys in the flattened parameter string: the "-values" keys list the supported values, and
     * the others hold the current value.
     */
    private static final String ISO_MODES = "iso-values";
    private static final String EFFECT_MODES = "effect-values";
    private static final String METERING_MODES = "meter-mode-values";

    private static final String ISO_MODE_KEY = "iso";
    private static final String EFFECT_MODE_KEY = "effect";
    private static final String METERING_MODE_KEY = "meter-mode";
 
    /**
     * Supported-value lists filled by initializeControlWidget. The platform getters return null
     * when a camera does not support a setting.
     */
    private List<String> _antibands;
 
    private List<String> _flashs;
    private List<String> _focus;
    private List<String> _meters;
 
    private List<String> _scene;
    private List<String> _wb;
 
    private List<Camera.Size> _picSizes;
    private List<Camera.Size> _previewSizes;
    private List<String> _effects;
    private List<String> _isos;
 
    /**
     * Extract the comma separated values of a key from the flattened camera parameters
     * @param features
     * @param key
     * @param ktv
     */
    private void extractStringParam(String features, String key, List<String> ktv)
    {
        if (features != null && key !=  null && ktv != null)
        {
            int idx = features.indexOf(key);
            if (idx != -1)
            {
                String substr = features.substring(idx);
                substr = substr.substring(substr.indexOf("=")+1);
                idx = substr.indexOf(";");
                if (idx != -1)
                    substr = substr.substring(0, idx);
                while((idx = substr.indexOf(",")) != -1)
                {
                    ktv.add(substr.substring(0, idx));
                    substr = substr.substring(idx+1);
                }
                //Add the last item
                ktv.add(substr);
            }
        }
    }

    /*-------------------HUE processing mode -----------------*/
    /**
     * processHueMasterMode performs suitable filtering technique
     * with the tattoo graphical image.
     * 
     * @param H The hue position in percent of the color-wheel
     */
    private void processHueMasterMode(int H)
    {
        // Converts percent to degrees with integer arithmetic: 25 gives 90, 50 gives 180, and 33
        // gives 118.
        int Hrot = H*360/100;
        if (_tattooBM != null && !_tattooBM.isRecycled())
            _tattooBM.recycle();

        _tattooBM = null;
        _tattooBM = Bitmap.createBitmap(_tattW, _tattH, Bitmap.Config.ARGB_8888);
        _tattHueCV = new Canvas(_tattooBM);
        _tattooCanvas = new Canvas(_tattooBM);

        ColorMatrix cm = new ColorMatrix();
        Paint p = new Paint();
        // ColorEffect fills cm with the colour transform for Hrot degrees, and the filter applies
        // it to every pixel drawn with p.
        _fx.concatColorMatrix(0, cm, Hrot);
        p.setColorFilter(new ColorMatrixColorFilter(cm));

        // hasAlpha is true, so transparent areas in the source pixels stay transparent in the
        // tinted bitmap.
        _tattHueCV.drawBitmap(_tattooPixel, 0, _tattW, 0, 0, _tattW, _tattH, true,p);
        _editTattooPic.setImageBitmap(_tattooBM);
        _editTattooPic.invalidate();
    }

    /**
     * Replace the tattoo with a blank 1x1 bitmap
     */
    private void createDummyTattoo()
    {
        if (_tattooBM != null && !_tattooBM.isRecycled())
            _tattooBM.recycle();

        _tattooBM = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        _tattW = 1;
        _tattH = 1;
        _tattooPixel = new int[1];
        _tattooCanvas = new Canvas(_tattooBM);
        _editTattooPic.setImageBitmap(_tattooBM);
        _editTattooPic.invalidate();
    }

    /**
     * Copies the drawable's pixels into a new bitmap, so recycling or erasing the tattoo later
     * leaves the drawable's own bitmap untouched. A drawable that is not a BitmapDrawable throws
     * ClassCastException before anything changes, and the method then returns false.
     */
    private boolean decodeTattooBM(Drawable bitmap)
    {
       boolean res = false;

       try
       {
           BitmapDrawable bmd = (BitmapDrawable)bitmap;

           if (_tattooBM != null && !_tattooBM.isRecycled())
               _tattooBM.recycle();
           int outWidth = bmd.getBitmap().getWidth();
           int outHeight = bmd.getBitmap().getHeight();
           _tattooPixel = new int[outWidth*outHeight];
           _tattW = outWidth;
           _tattH = outHeight;
           bmd.getBitmap().getPixels(_tattooPixel, 0, outWidth, 0, 0, outWidth, outHeight);
           _tattooBM = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
           _tattooBM.setPixels(_tattooPixel, 0, outWidth, 0, 0, outWidth, outHeight);
           _tattooCanvas = new Canvas(_tattooBM);
           _editTattooPic.setImageBitmap(_tattooBM);
           _tattooMatrix.reset();
           _editTattooPic.setImageMatrix(_tattooMatrix);
           _editTattooPic.invalidate();
           resetTattooCoordinate();
           findTattooCenter (_tattooBM.getWidth(), _tattooBM.getHeight());
           res = true;
       }
       catch (Exception e)
       {
       }
       return res;
    }

    /**
     * Decodes a built-in resource with default options and copies its pixels into a new mutable
     * bitmap, which becomes the shown and erasable tattoo; the decoded bitmap is then recycled.
     * Returns false and keeps the current tattoo if decoding fails.
     */
    private boolean decodeTattooBM (int tattooID)
    {
        boolean res = false;
        
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap tattBM = BitmapFactory.decodeResource(getResources(), tattooID, opts);
 
        if (tattBM != null)
        {
            if (_tattooBM != null && !_tattooBM.isRecycled())
                _tattooBM.recycle();

            _tattooPixel = new int[opts.outWidth*opts.outHeight];
            _tattW = opts.outWidth;
            _tattH = opts.outHeight;
            tattBM.getPixels(_tattooPixel, 0, opts.outWidth, 0, 0, opts.outWidth, opts.outHeight);
 
            tattBM.recycle();
 
            _tattooBM = Bitmap.createBitmap(opts.outWidth, opts.outHeight, Bitmap.Config.ARGB_8888);
            _tattooBM.setPixels(_tattooPixel, 0, opts.outWidth, 0, 0, opts.outWidth, opts.outHeight);
            _tattooCanvas = new Canvas(_tattooBM);
            _editTattooPic.setImageBitmap(_tattooBM);
            _tattooMatrix.reset();
            _editTattooPic.setImageMatrix(_tattooMatrix);
            _editTattooPic.invalidate();
            resetTattooCoordinate();
            findTattooCenter (_tattooBM.getWidth(), _tattooBM.getHeight());
            res = true;
        }
        return res;
    }

    /**
     * Reads the file's bounds first and then samples it down to about 256 pixels on its larger
     * side. For example, 1024x768 gives scale 4 and decodes to 256x192. An image under 256 pixels
     * gives scale 0, which the decoder treats as 1. The decoder also rounds other values down to a
     * power of two, so 1536x1024 asks for 6 and gets 4 (384x256).
     */
    private boolean decodeTattooBM(String filename)
    {
       boolean res = false;
       
       if (filename == null)
           return res;
       
       BitmapFactory.Options opts = new BitmapFactory.Options();
       Bitmap tattBM;

       opts.inJustDecodeBounds = true;
       BitmapFactory.decodeFile(filename, opts);
       //scale the image down to about 256 x 256
       int scale = 1, sw, sh;
       sw = opts.outWidth/256;
       sh = opts.outHeight/256;
       if (sw > sh)
           scale = sw;
       else
           scale = sh;
       opts.inJustDecodeBounds = false;
       opts.inSampleSize = scale;
       
       tattBM = BitmapFactory.decodeFile(filename, opts);

       if (tattBM == null)
       {
           Toast.makeText(this, "Failed to decode user tattoo: " + filename, Toast.LENGTH_LONG).show();
       }
       else
       {
           if (_tattooBM != null && !_tattooBM.isRecycled())
               _tattooBM.recycle();

           // After the real decode, opts.outWidth and opts.outHeight hold the sampled size, which
           // matches tattBM for the pixel copy.
           _tattW = opts.outWidth;
           _tattH = opts.outHeight;
           _tattooPixel = new int[opts.outWidth*opts.outHeight];
           tattBM.getPixels(_tattooPixel, 0, opts.outWidth, 0, 0, opts.outWidth, opts.outHeight);

           tattBM.recycle();
 
           _tattooBM = Bitmap.createBitmap(opts.outWidth, opts.outHeight, Bitmap.Config.ARGB_8888);
           _tattooBM.setPixels(_tattooPixel, 0, opts.outWidth, 0, 0, opts.outWidth, opts.outHeight);
           _tattooCanvas = new Canvas(_tattooBM);
           _editTattooPic.setImageBitmap(_tattooBM);
           _tattooMatrix.reset();
           _editTattooPic.setImageMatrix(_tattooMatrix);
           _editTattooPic.invalidate();
           _editTattooPic.invalidate();
           resetTattooCoordinate();
           findTattooCenter (_tattooBM.getWidth(), _tattooBM.getHeight());
           res = true;
       }
       return res;
    }

    /**
     * Find the center of the decoded tattoo image
     * 
     * @param tattW The input tattoo's width
     * @param tattH The input tattoo's height
     */
    void findTattooCenter (int tattW, float tattH)
    {
        if (_tattooPivot != null && _tattooOrigin != null)
            _tattooPivot.set(_tattooOrigin.x+(tattW/2),
                    _tattooOrigin.y+(tattH/2));
        else
        {
            _tattooOrigin = new PointF();
            _tattooPivot = new PointF((float)tattW/2, tattH/2);
        }
    }

    /**
     * Reset coordinates of the tattoo original and pivot position
     */
    private void resetTattooCoordinate()
    {
        _movedTattX = 0;
        _movedTattY = 0;
        if (_tattooPivot != null)
            _tattooPivot.set(0, 0);
        if (_tattooOrigin != null)
            _tattooOrigin.set(0, 0);
    }

    /**
     * Handle multi-touch
     */
    View.OnTouchListener _touchHandler = new OnTouchListener() {
 
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            ImageView view = (ImageView) v;
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
            case MotionEvent.ACTION_DOWN:
                _savedMatrix.set(_tattooMatrix);
                _start.set(event.getX(), event.getY());
                Log.d("DBG", "_touchMode=DRAG");
                _touchMode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                _oldDist = spacing(event);
                _oldDegree = angleDegree(event);
                //Now check the translating coordinate
                if (_touchMode == DRAG)
                {
                    if (_tattooOrigin != null)
                        _tattooOrigin.set(_tattooOrigin.x+_movedTattX,
                                _tattooOrigin.y+_movedTattY);
 
                    // The pivot follows the drag, so the next pinch or rotation turns the tattoo
                    // about its new centre.
                    findTattooCenter(_tattooBM.getWidth(), _tattooBM.getHeight());
                    _movedTattX = 0;
                    _movedTattY = 0;
                    if (_tattooOrigin != null)
                    Log.d("DBG", "origin="+_tattooOrigin.x+","+_tattooOrigin.y+
                                    " pos="+event.getX()+","+event.getY()+
                                    " delta="+_movedTattX+","+_movedTattY);
                }
 
                Log.d("DBG", "_oldDist="+_oldDist);
                // Below 10 pixels the spacing would give an unstable scale ratio, and spacing
                // returns 0 when the second pointer cannot be read, so no pinch starts in that
                // case.
                if (_oldDist > 10f)
                {
                    _savedMatrix.set(_tattooMatrix);
                    midPoint(_mid, event);
                    _touchMode = ZOOM;
                    Log.d("DBG", "_touchMode=ZOOM");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (_touchMode == DRAG)
                {
                    Log.d("DBG", "_touchMode=DRAG");
                    _tattooMatrix.set(_savedMatrix);
                    _tattooMatrix.postTranslate(event.getX() - _start.x, event.getY()
                            - _start.y);
                    _movedTattX = event.getX() - _start.x;
                    _movedTattY = event.getY() - _start.y;
                    midPoint(_x0, event);
                }
                else if (_touchMode == ZOOM)
                {
                    float newDist = spacing(event);
                    double newAng = angleDegree(event);
                    Log.d("DBG", "newDist="+newDist+" angle "+_oldDegree+":"+newAng);
                    if (newDist > 10f)
                    {
                        _tattooMatrix.set(_savedMatrix);
                        float scale = newDist / _oldDist;
                        if (_tattooPivot != null)
                        {
                            //The scaling is performed if the _tattooPivot coordinate is not null
                            _tattooMatrix.postScale(scale, scale,
                                    _tattooPivot.x, _tattooPivot.y);
                            // angleDegree flips y, so a counter-clockwise finger twist on screen
                            // increases the angle. Old minus new is then negative, which rotates
                            // the tattoo counter-clockwise with the fingers. rotateTattoo also
                            // sets the matrix on the view.
                            rotateTattoo((float)(_oldDegree-newAng));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (_touchMode == DRAG)
                {
	               if (_tattooOrigin != null)
	                   _tattooOrigin.set(_tattooOrigin.x+_movedTattX,
	                           _tattooOrigin.y+_movedTattY);
	
	               findTattooCenter(_tattooBM.getWidth(), _tattooBM.getHeight());
	               _movedTattX = 0;
	               _movedTattY = 0;
	               if (_tattooOrigin != null)
	               Log.d("DBG", "origin="+_tattooOrigin.x+","+_tattooOrigin.y+
	                               " pos="+event.getX()+","+event.getY()+
	                               " delta="+_movedTattX+","+_movedTattY);
                }
            // ACTION_UP has no break, so it continues into this case and clears the gesture mode
            // as well.
            case MotionEvent.ACTION_POINTER_UP:
                _touchMode = NONE;
                Log.d("DBG", "_touchMode=NONE");
                break;
            }
 
            // The matrix is applied after every event. Returning true claims the gesture from
            // ACTION_DOWN on, so Android keeps sending the moves that follow.
            view.setImageMatrix(_tattooMatrix);
            return true; // indicate event was handled
        }
    };

    /**
     * While the eraser is on, touches go here instead of the drag handler: down starts a stroke,
     * move extends it and erases along it, and up ends it. Each call also checks _delFrameEnable.
     */
    View.OnTouchListener _touchDeleteHandler = new OnTouchListener() {
 
        @Override
        public boolean onTouch (View v, MotionEvent event)
        {
            ImageView view = (ImageView) v;
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
            case MotionEvent.ACTION_DOWN:
                if (_delFrameEnable)
                    erase_start(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                if (_delFrameEnable)
                    erase_move(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_UP:
                if (_delFrameEnable)
                    erase_end();
                break;
            }
            return true;
        }
    };
 
    /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event)
    {
        float f = 0;
        try
        {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            f = (float) Math.sqrt(x * x + y * y);
        }
        catch (Exception e)
        {
        }
        return f;
    }
 
    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event)
    {
        try
        {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }
        catch (Exception e)
        {
            point.set(event.getX(0), event.getY(0));
        }
    }
 
    /** Calculate the degree between the first two fingers */
    private double angleDegree(MotionEvent event)
    {
        double f = 0;
        try
        {
            float x0 = event.getX(0);
            float y0 = 480f-event.getY(0);
            float x1 = event.getX(1);
            float y1 = 480f-event.getY(1);
            // 7/22 approximates 1/pi, so this converts radians to degrees. atan2 gives -180..180,
            // so a twist through vertical turns on smoothly. For example, fingers at (0,100) and
            // (100,0) on screen give 45 degrees after the flip.
            f = Math.atan2(y1-y0, x1-x0)*180*7/22;
        }
        catch (Exception e)
        {
        }
        return f;
    }
 
    /*---------Custom Dialogs ---------- */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
        case DIALG_TATTOO_CHOOSER:
            dialog = new TattooChooserList(this, new TattooChooserList.ITattooChooserListListener() {
                public void customDialogEvent (int setId, int location, String msg) 
                {
                    if (setId != -1)
                        changeTattoo (setId, location, msg);
                    else
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
 
            });
            break;
        case DIALOG_HIDE_GHOST:
            String msg = "Do you want to hide the ghost picture and setting buttons?"+
                     " (You need to restart the camera mode to display the ghost again.)";
            dialog = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // Yes hides the tattoo and its chooser, rotate and transparency buttons for
                    // the rest of this session; nothing in this activity shows them again.
                    public void onClick(DialogInterface dialog, int whichButton) { 
                       _editTattooPic.setVisibility(View.INVISIBLE); 
                       _tattooButt.setVisibility(View.INVISIBLE);
                       _rotateButt.setVisibility(View.INVISIBLE);
                       _trnprntButt.setVisibility(View.INVISIBLE);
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
        case DIALOG_CAM_OPEN_ERROR:
            dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle("Error!")
            .setMessage(_dialogErrMsg)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                // The camera-error dialog has only OK, which closes the activity, because the
                // screen cannot work without a camera.
                public void onClick(DialogInterface dialog, int whichButton) { 
                   dialog.dismiss();
                   mycam.this.finish();
                   }
            })
            .create();
        }
        return dialog;
    }
    
    /**
     * Stores the message, and the exception when one is given, before showing the camera-error
     * dialog that reads _dialogErrMsg.
     */
    public void showDialogErrMsg(String msg, Exception e)
    {
    	_dialogErrMsg = msg;
    	if (e != null)
    		_thrownEx = e;
    	
    	showDialog(DIALOG_CAM_OPEN_ERROR);
    }
    /*-------------------editing program------------------------*/
    Preview _preview;
 
    /**
     * Last eraser point in bitmap coordinates; each curve segment starts from here.
     */
    private float mX;
    private float mY;
 
    /**
     * A new curve segment is added only once the finger moves at least 4 bitmap pixels in x or in
     * y, which keeps very small moves from adding points.
     */
    private static final float TOUCH_TOLERANCE = 4;
 
    /**
     * This maps a view x coordinate into tattoo-bitmap x by removing the x translation and dividing
     * by the x scale. For example, with translation 200 and scale 1, a touch at 260 becomes 60.
     * Touches left of the bitmap clamp to 0.
     */
    private float rgX(float px)
    {
        float[]matrix = new float[9];
        _tattooMatrix.getValues(matrix);
        float rX = px-matrix[Matrix.MTRANS_X];
        if (rX < 0f)
            rX = 0f;
        // Rotation and skew terms are ignored here. Turning the eraser on bakes them into the
        // pixels and leaves a plain translation; only the zoom buttons can add a scale afterwards,
        // and this division allows for that.
        return rX/matrix[Matrix.MSCALE_X];
    }
 
    /**
     * This is the same mapping for y, using the y translation and the y scale.
     */
    private float rgY(float py)
    {
        float[]matrix = new float[9];
        _tattooMatrix.getValues(matrix);
        float rY = py-matrix[Matrix.MTRANS_Y];
        if (rY < 0f)
            rY = 0f;
        return rY/matrix[Matrix.MSCALE_Y];
    }

    /**
     * Eraser stroke in tattoo-bitmap coordinates. It is reset at the start and end of each stroke.
     */
    private Path gEraserPath = new Path();
    /**
     * Created on the first stroke. CLEAR mode makes every covered pixel fully transparent whatever
     * the paint colour, and the blur mask softens the 8-pixel stroke's edges.
     */
    private Paint   mPaint = null;

    /**
     * Maps the touch into bitmap coordinates and starts a new path there, creating the eraser
     * paint once if needed.
     */
    private void erase_start(float x, float y)
    {
        if (mPaint == null)
        {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setColor(0xFFFF0000);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(8);
            mPaint.setAlpha(255);
            mPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        gEraserPath.reset();
        float rx = rgX(x);
        float ry = rgY(y);
        gEraserPath.moveTo(rx, ry);
        mX = rx;
        mY = ry;
    }

    /**
     * Adds a quadratic curve from the last point toward the midpoint of the last and new points,
     * which smooths the stroke. The whole path is drawn again on every move; because CLEAR only
     * zeroes pixels, covering the same area twice changes nothing.
     */
    private void erase_move(float px, float py)
    {
        float x = rgX(px);
        float y = rgY(py);
        float dx = Math.abs(x-mX);
        float dy = Math.abs(y-mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
        {
            gEraserPath.quadTo(mX, mY, (x+mX)/2, (y+mY)/2);
            mX = x;
            mY = y;
        }
        _tattooCanvas.drawPath(gEraserPath, mPaint);
        _editTattooPic.invalidate();
    }

    /**
     * Adds a line to the last point and then resets the path without drawing it; only erase_move
     * draws the path onto the bitmap.
     */
    private void erase_end()
    {
        gEraserPath.lineTo(mX, mY);
        _editTattooPic.invalidate();
        gEraserPath.reset();
    }
}
