/*
 * Main menu screen of the app, where each button opens another screen or starts a multi-step flow.
 * The edit button gets a picture either from a camera capture into a timestamped file or from a
 * gallery pick, then opens EditPicture with its Uri. The tattoo button leads either to a showcase,
 * a save prompt and a directory picker that renders the design into a printable JPEG, or to
 * creating a user library entry from a picked image. Results come back later through
 * onActivityResult, so the values each flow needs in between are held in fields. The picture
 * directory is chosen once in onCreate by scanning the DCIM folder.
 */
package com.garlerix.TattooCamPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garlerix.TattooCamPro.AddNewUsrLibDialog.IAddNewUsrLibDialogListener;
import com.garlerix.TattooCamPro.InputChoiceDialog.InputChoiceListener;
import com.garlerix.TattooCamPro.TattooChooserList.ITattooChooserListListener;
import com.garlerix.TattooCamPro.TattooShowcaseDialog.OnClickSaveListener;
import com.garlerix.TattooCamStoreLib.Store;
import com.garlerix.filebrowser.FilebrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TattooCamProActivity extends Activity {

	private ImageButton _cameraButt, _tattooButt, _galeryButt, _optionButt, _feedbackButt, _aboutButt, _editButt, _storeButt;

	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private final int DIALG_MENU_ABOUT = 0, SHOW_SAVE_TATTOO_DIALOG = 1;

    private final String IMG_PATH = "IMG_PATH";
	/**
	 * Request codes, together with SELECT_PICTURE, must stay distinct because onActivityResult
	 * dispatches on them alone.
	 */
	private final int SHOOT_CAM_REQ = 0, PICK_SAVE_DIR_REQ = 2 , SEL_PIC_NEW_TATT = 3;

    private static final int SELECT_PICTURE = 1;

	/**
	 * Created and loaded in onCreate; getTattooBitmap reads it to fetch user library designs.
	 */
	public static TattooDatabase tattooDatabase = null;
	/**
	 * Directory for camera output, set in onCreate from getSystemGalleryPath or the TattooCam/DCIM
	 * fallback and read by getOutputMediaFile.
	 */
	public String _sys_gallPath = null;
	/**
	 * Target file of the last camera capture, stored before the capture starts so the
	 * SHOOT_CAM_REQ result can find the photo even when the returned intent carries no data.
	 */
	private Uri _curShotPicPath = null;

	private int _selectResId = 0;

	/**
	 * Set and tattoo picked in the showcase, kept until the directory picker returns and
	 * PICK_SAVE_DIR_REQ renders them.
	 */
	private int _selGrpIdx = 0, _selTattooIdx = 0;

	/**
	 * Base name of the saved design file, set inside getTattooBitmap; for set 2 and tattoo 5 it is
	 * TATTOOCAM_2_5_OUT, written as TATTOOCAM_2_5_OUT.jpg.
	 */
	private String _outTattFname = null;

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

        // Mark the app version
        Bundle v_bundle = new Bundle();
        v_bundle.putString("VERSION", "PRO");
        // Replaces the application info's meta-data bundle with one holding only VERSION=PRO.
        getApplicationInfo().metaData = v_bundle;

		_cameraButt = (ImageButton) findViewById(R.id.camMenuButt);
		_tattooButt = (ImageButton) findViewById(R.id.tattooMenuButt);
		_galeryButt = (ImageButton) findViewById(R.id.galMenuButt);
		_optionButt = (ImageButton) findViewById(R.id.optionMenuButt);
		_feedbackButt = (ImageButton) findViewById(R.id.feedbackMenuButt);
		_aboutButt = (ImageButton) findViewById(R.id.aboutMenuButt);
		_editButt = (ImageButton) findViewById(R.id.editMenuButt);

        _storeButt = (ImageButton)findViewById(R.id.storeMenuButt);

		_cameraButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(TattooCamProActivity.this,mycam.class);
				startActivity(i);
			}
		}); //end camera button

		_editButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputChoiceDialog choice = new InputChoiceDialog(TattooCamProActivity.this, new InputChoiceListener() {

					@Override
					public void onSelect(int index) {
						if (index == 0) {	/* Take using camera */
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// Asks the camera app to write into a new IMG_ file inside
							// _sys_gallPath instead of returning a thumbnail.
							Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
							_curShotPicPath = fileUri;	/* for not supporting devices */
					        startActivityForResult(intent, SHOOT_CAM_REQ);
						} else {	/* Select from gallery */
							Intent intent = new Intent();
		                    intent.setType("image/*");
		                    intent.setAction(Intent.ACTION_GET_CONTENT);
		                    startActivityForResult(Intent.createChooser(intent,
		                            "Select picture to edit.."), SELECT_PICTURE);
						}
					}});
				choice.show();
			}
		});

		_tattooButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					new TattooChooserList(TattooCamProActivity.this, new ITattooChooserListListener() {
						@Override
						public void customDialogEvent(int setIndex, int tattooIndex, String fname) {

                            // Set 6 is the user library; its entry 0 starts creating a new tattoo
                            // from a picked image, and other entries of set 6 do nothing here.
                            if (setIndex == 6) { /* User library */
                                if (tattooIndex == 0) { /* Create and return file */
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(Intent.createChooser(intent,
                                              "Create your tattoo from.."), SEL_PIC_NEW_TATT);
                                }
                            } else {
                                // Any other set opens the showcase, whose save choice records the
                                // indexes and raises the save prompt, which in turn opens the
                                // directory picker.
                                new TattooShowcaseDialog(TattooCamProActivity.this, setIndex, tattooIndex, new OnClickSaveListener() {
                                    @Override
                                    public void onChosen(int index, int selected) {
                                        _selGrpIdx = index;
                                        _selTattooIdx = selected;
                                        showDialog(SHOW_SAVE_TATTOO_DIALOG);
                                    }
                                }).show();
                            }
						}}).show();

			}
		});

		_galeryButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TattooCamProActivity.this,GalleryPic.class);
				startActivity(i);


			}
		});

        _storeButt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TattooCamProActivity.this,Store.class);
                startActivity(i);
            }
        });

		_optionButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TattooCamProActivity.this,Prefs.class);
				startActivity(i);


			}
		});

		_feedbackButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Send user to market to give feedback.
				Uri uri = Uri.parse("https://market.android.com/details?id=com.garlerix.TattooCamPro");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		_aboutButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALG_MENU_ABOUT);
			}
		});

        // Load tattoo database
        tattooDatabase = new TattooDatabase(this.getApplicationContext());
        // Must run before any tattoo is chosen, since getTattooBitmap reads user designs from this
        // database.
        tattooDatabase.loadResource();

        // Get the default camera gallery path
        _sys_gallPath = getSystemGalleryPath();
        // A null result means DCIM exists but is not a directory; captures then go to
        // TattooCam/DCIM on external storage.
        if (_sys_gallPath == null) {
        	File f = new File(Environment.getExternalStorageDirectory(), "/TattooCam/DCIM/");
        	_sys_gallPath = f.getPath();
        }

        Log.d("DBG", _sys_gallPath);

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dlg = null;

		switch (id) {
		case DIALG_MENU_ABOUT:
			dlg = new About(this);
			break;

        case SHOW_SAVE_TATTOO_DIALOG:
           // The Activity builds this dialog once and reuses it on later showDialog calls, so it
           // holds no per-tattoo text; the chosen indexes live in fields instead.
           dlg = new AlertDialog.Builder(this)
                .setMessage("Save a printable picture of this tattoo design?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	Intent i = new Intent(TattooCamProActivity.this, FilebrowserActivity.class);
                        	// The directory picker returns the chosen folder as the result's data
                        	// Uri, and its path is used as the parent directory when saving.
                        	i.setAction("org.openintents.action.PICK_DIRECTORY");
                    		startActivityForResult(i, PICK_SAVE_DIR_REQ);
                            dialog.dismiss();
                        }
                    }
                )
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	dialog.dismiss();
                        }
                    }
                )
                .create();
           break;
		}
		return dlg;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Requests a garbage collection as the activity leaves the foreground.
		System.gc();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

        // When the preference is on, each return to this screen asks the media scanner to look at
        // external storage so new pictures appear in the gallery.
        if (Prefs.getIsSaveInGal(this)) {
            /* Inform Android gallery to re-scan. */
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		_sys_gallPath = null;
		// Clears the gallery path and requests a collection as the activity is torn down.
		System.gc();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case SHOOT_CAM_REQ:
				// image captured and saved to fileUri specified in the Intent

					/* Open in our app*/
					File chkFile = null;
					try {
						// The stored capture target takes priority; the returned data Uri is used
						// only when no target was stored, and a null intent there throws and ends
						// in the toast below.
						if (_curShotPicPath != null) {
							chkFile = new File(_curShotPicPath.getPath());
						} else {
							chkFile = new File(data.getData().getPath());
						}
					} catch (Exception ee) {
						Toast.makeText(this, "Failed to open taken photo(" + ee.getMessage() +
								"). Please reopen it again.", Toast.LENGTH_SHORT).show();
						ee.printStackTrace();
						break;
					}

					// Stops with a message when the camera did not write the expected file, rather
					// than opening the editor on a missing picture.
					if (chkFile.exists() != true) {
						Toast.makeText(this, "Error occurred! Failed to load data from " +
								chkFile.getPath(), Toast.LENGTH_SHORT).show();
						break;
					}

					Intent i = new Intent(this, EditPicture.class);
					i.setData(Uri.fromFile(chkFile));
					startActivity(i);
				break;

			case SELECT_PICTURE:
				try {
				// Get the url from data
				String path = data.getData().getPath();
				// Get the path
				if (path != null) {
					// A MediaStore URI, whatever its path, is resolved through MediaStore. Any
					// other path is used as it stands.
					if (MediaStore.AUTHORITY.equals(data.getData().getAuthority())) {
						path = getRealPathFromURI(data.getData());
					}

					/* Start editing picture */
                    Intent j = new Intent(TattooCamProActivity.this, EditPicture.class);
                    // The editor receives the resolved file path parsed as a Uri, or the original
                    // Uri path when it was not a MediaStore Uri.
                    j.setData(Uri.parse(path));
                    startActivity(j);
				}
				} catch (Exception ee1) {
					Toast.makeText(this, ee1.getMessage(), Toast.LENGTH_SHORT).show();
					// A null result intent or a failed MediaStore lookup ends here as a toast.
					ee1.printStackTrace();
				}
				break;

			case PICK_SAVE_DIR_REQ:
				if (data != null) {
					Bitmap bm = null, outBm = null;
					try {

						// Must run before the file is written because it also sets _outTattFname;
						// a null bitmap skips saving without any message.
						bm = getTattooBitmap(_selGrpIdx, _selTattooIdx);

						if (bm != null) {
							final int w = bm.getWidth(),
								h = bm.getHeight(),
								/* Maximum width of the drawn design */
								prefDim = 1000;

							// Output is a fixed 1024x768 landscape RGB_565 canvas, painted white
							// before the design is drawn.
							outBm = Bitmap.createBitmap(1024, 768, Bitmap.Config.RGB_565);
							Canvas cv = new Canvas(outBm);

							/* Resize bitmap by fitting to user defined dimension */
							float scaleW = ((float)prefDim) / w;

							final int MAX_H = 750;
							// Uses the smaller of the width fit (1000 / w) and the height fit (750
							// / h), so the design fits within 1000x750 and keeps its proportions.
							// For a 500x500 design the factors are 2 and 1.5, so it is drawn at
							// 750x750.
							scaleW = (scaleW < (((float)MAX_H) / h)) ? scaleW : (((float)MAX_H) / h);

							Matrix resMtx = new Matrix();
							resMtx.postScale(scaleW, scaleW);

							// Centres the scaled design on the canvas; the 750x750 case gives x =
							// (1024 - 750) / 2 = 137 and y = (768 - 750) / 2 = 9.
							final int x = (1024 - (int)(w * scaleW))/2;
							final int y = (768 - (int)(h * scaleW))/2;
							resMtx.postTranslate(x, y);

							cv.drawColor(Color.WHITE);
							cv.drawBitmap(bm, resMtx, null);
							try (FileOutputStream fout = new FileOutputStream(new File(data.getData().getPath(), _outTattFname + ".jpg"))) {
								// JPEG at quality 80; the try-with-resources block closes the
								// stream even if compression fails.
								outBm.compress(Bitmap.CompressFormat.JPEG, 80, fout);
							}

							Toast.makeText(this, "Tattoo design picture saved at " +
									data.getData().getPath() + "/" + _outTattFname + ".jpg",
									Toast.LENGTH_LONG).show();
					}
					} catch (Exception aErr) {
						Toast.makeText(this, "Error while saving to " + data.getData().getPath() +
								"/" + _outTattFname + ".jpg. " + aErr.getMessage(),
								Toast.LENGTH_LONG).show();
						// The break still passes through the finally block, so both bitmaps are
						// recycled on failure as well as success.
						break;
				} finally {
					// Bitmaps are recycled at once instead of waiting for the collector, which
					// keeps peak memory down for repeated saves.
					if (bm != null && bm.isRecycled() == false) {
						bm.recycle();
						bm = null;
					}

					if (outBm != null && outBm.isRecycled() == false) {
						outBm.recycle();
						outBm = null;
					}
				}
				}
				break;

			case SEL_PIC_NEW_TATT:
						try {
							// Get the url from data
							String path = data.getData().getPath();
							// Get the path
							if (path != null) {
								if (MediaStore.AUTHORITY.equals(data.getData().getAuthority())) {
									// Same path resolution as SELECT_PICTURE: MediaStore Uris are
									// turned into a file path and others are used as they stand.
									path = getRealPathFromURI(data.getData());
								}

								/* Copy the input image and create the thumbnail */
								AddNewUsrLibDialog dlg = new AddNewUsrLibDialog(this, path, new IAddNewUsrLibDialogListener() {
									@Override
									public void onDialogResult(Bitmap bm, int dimOLD,
											int statusMSG, String szDlgTitle,
											String szDlgMessage) {
										if (szDlgMessage != null) {
											Toast.makeText(TattooCamProActivity.this, szDlgMessage, Toast.LENGTH_SHORT).show();
										}

										/* Free the bitmap loaded */
										if (bm != null && bm.isRecycled() == false) {
											bm.recycle();
											bm = null;
										}
									}
                                });
                                dlg.show();
							}
					} catch (Exception ee2) {
						Toast.makeText(this, ee2.getMessage(), Toast.LENGTH_SHORT).show();
					}
				break;
			}

		}
	}

	/*
	 * Get user selected tattoo bitmap.
	 */
	private Bitmap getTattooBitmap(int setIndex, int tattooIndex) {

		// Stays null when the lookup fails; every exception below is swallowed, so callers see
		// only a null result.
		Bitmap retVal = null;

		try {

			switch (setIndex) {
			// Sets 0 to 5 each map to their own resource id array, indexed by the tattoo position;
			// an index outside an array throws and leaves the result null.
			case 0: _selectResId = TattooDatabase.grafityResid[tattooIndex];
				break;
			case 1: _selectResId = TattooDatabase.japanese[tattooIndex];
				break;
			case 2: _selectResId = TattooDatabase.thaiResId[tattooIndex];
				break;
			case 3: _selectResId = TattooDatabase.tribalResId[tattooIndex];
				break;
			case 4: _selectResId = TattooDatabase.urbanResId[tattooIndex];
				break;
			case 5: _selectResId = TattooDatabase.vineResid[tattooIndex];
				break;
			}

			// Built for every set, including user sets, so PICK_SAVE_DIR_REQ always has a file
			// name after this call.
			_outTattFname = "TATTOOCAM_" + setIndex
					+ "_" + tattooIndex + "_OUT";

			/* Select icon depending upon menu option selected */
            if (setIndex < 6) {
    			final BitmapFactory.Options opt = new BitmapFactory.Options();
    			retVal = BitmapFactory.decodeResource(getResources(), _selectResId, opt);
            } else {
                /* Get user customized bitmap */
                Drawable dw = tattooDatabase.getDrawable(setIndex - 7, tattooIndex);
                BitmapDrawable bmd = (BitmapDrawable)dw;
                // A copy, since the sheet's bitmap is recycled and the pack's own stays cached.
                retVal = bmd.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            }

		} catch (Exception aErr) {
		}
		return retVal;
	}

	/*
	 * Get the real absolute path of the given image file, if input path is 'contents://' type.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Queries only the DATA column and returns its value for the first row; both callers wrap
		// the call in a try block that turns any exception into a toast.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

    private Uri getOutputMediaFileUri(int anMediaType){
          return Uri.fromFile(getOutputMediaFile(anMediaType));
    }

    private File getOutputMediaFile(int anMediaType) {

        // Creates the whole directory chain on first use; if that fails, no file is returned.
        File mediaStorageDir = new File(_sys_gallPath);
        /**Create the storage directory  */
        if (! mediaStorageDir.exists()) {
            if (! mediaStorageDir.mkdirs()) {
                Log.d("TattooCam", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;
        if (anMediaType == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(anMediaType == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            // Only image and video types get a file; any other type yields null.
            return null;
        }

        return mediaFile;
    }

    /*
     * Returns default camera's gallery path
     */
	public static String getSystemGalleryPath() {

		/* Default camera temp. path */
		File f = null;

	    // Decides among three cases: DCIM exists as a plain file (null result), DCIM is missing
	    // (create DCIM/Camera), or DCIM is a directory (pick the subfolder with the most
	    // pictures).
	    String picPath = null,
                	mainPath = Environment.getExternalStorageDirectory() + "/DCIM";

			f = new File(mainPath);

			/** No such directory, create! */
			if (f.exists() && (f.isDirectory() == false)) {
			        /* Invalid directory path! */
			        picPath = null;
			} else if (!f.exists()) {
			        File picDir = new File(mainPath + "/Camera");
			        // The result of mkdir is not checked; the Camera path is returned either way.
			        picDir.mkdir();
			        picPath = picDir.getPath();
			} else {
				/* Scan for the folder which has maximum pictures, else use 'Camera'. */
				File[] dirs = f.listFiles();
				final FilenameFilter mFlenameFilter =new FilenameFilter(){
    				@Override
				public boolean accept(File dir, String filename)
	        		{
	            			// Counts only names ending in lowercase .jpg or .png, because endsWith
	            			// compares case-sensitively.
	            			return (filename.endsWith(".jpg") || filename.endsWith(".png"));
	        		}
				};

				File maxFold = null;
				int max = 0;
				if (dirs != null) {
				for (File aF : dirs) {
					// Skips folders whose names begin with .thumbnail or 100ANDRO in any letter
					// case; names shorter than those prefixes never match and so are kept.
					if ((aF != null) && (aF.isDirectory()) && (aF.getName().regionMatches(true, 0, ".thumbnail", 0, 10) == false) &&
							(aF.getName().regionMatches(true, 0, "100ANDRO", 0, 8) == false)) {

						final File[] jpegFiles = aF.listFiles(mFlenameFilter);
						// A strict comparison from zero means folders with no pictures are never
						// chosen, and on a tie the first folder listed wins.
						if ((jpegFiles != null) && (jpegFiles.length > max)) {
							maxFold = aF;
							max = jpegFiles.length;
						}
					}
				}
				}

				// When no subfolder holds a picture, falls back to DCIM/Camera, creating it if
				// needed.
				if (maxFold == null) {
					File picDir = new File(mainPath + "/Camera");
					picDir.mkdir();
					picPath = picDir.getPath();
				} else {
					picPath = maxFold.getPath();
				}
			}
		return picPath;
	}

}
