/*
 * Stand-in for the camera device (android.hardware.Camera) under Robolectric, named as a shadow
 * in robolectric.properties. It keeps its parameters as a real camera does (several picture and
 * preview sizes; flash, white-balance, focus, metering and ISO modes) and hands the JPEG callback
 * a real JPEG of what it "sees": the image file named by the system property
 * standin.camera.frame (default stubs/camera/frame.jpg), at the current picture size. When that
 * file is missing the camera can't be opened.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;

@Implements(Camera.class)
public class StandInCamera {
	private static final String DEFAULT_PARAMETERS = "picture-format=jpeg;jpeg-quality=90"
			+ ";picture-size=2048x1536;picture-size-values=2048x1536,1600x1200,1280x720,640x480"
			+ ";preview-size=640x480;preview-size-values=1280x720,800x600,640x480,320x240"
			+ ";flash-mode=auto;flash-mode-values=auto,off,on,red-eye,torch"
			+ ";whitebalance=auto;whitebalance-values=auto,daylight,cloudy-daylight,fluorescent,incandescent,shade"
			+ ";focus-mode=auto;focus-mode-values=auto,infinity,macro,fixed"
			+ ";meter-mode=meter-average;meter-mode-values=meter-average,meter-center,meter-spot"
			+ ";iso=auto;iso-values=auto,100,200,400;effect=none;effect-values=none,mono,sepia";

	@RealObject
	private Camera realCamera;
	private String flatParameters = DEFAULT_PARAMETERS;
	private final Handler handler = new Handler(Looper.getMainLooper());

	static File frameFile() {
		return new File(System.getProperty("standin.camera.frame", "stubs/camera/frame.jpg"));
	}

	@Implementation
	protected static Camera open() {
		return open(0);
	}

	/**
	 * cameraId is ignored here, so every id opens the same camera, unlike Android, where the id
	 * selects which camera opens.
	 */
	@Implementation
	protected static Camera open(int cameraId) {
		if (!frameFile().isFile())
			throw new RuntimeException("Fail to connect to camera service");
		return Shadow.newInstanceOf(Camera.class);
	}

	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = ReflectionHelpers.callConstructor(Camera.Parameters.class,
				ClassParameter.from(Camera.class, realCamera));
		parameters.unflatten(flatParameters);
		return parameters;
	}

	@Implementation
	protected void setParameters(Camera.Parameters parameters) {
		// Stores any parameters unchecked, unlike Android, whose setParameters throws
		// RuntimeException for a value that is invalid or unsupported.
		flatParameters = parameters.flatten();
	}

	@Implementation
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		// Always reports focus success here, while a real camera can also report failure.
		handler.post(new Runnable() {
			public void run() {
				callback.onAutoFocus(true, realCamera);
			}
		});
	}

	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		// Runs even when no preview was started, unlike Android, where takePicture needs an active
		// preview.
		handler.post(new Runnable() {
			public void run() {
				if (shutter != null)
					shutter.onShutter();
				if (raw != null)
					raw.onPictureTaken(null, realCamera);
				if (jpeg != null)
					jpeg.onPictureTaken(capture(), realCamera);
			}
		});
	}

	/** The frame file scaled to the current picture size, as a JPEG. */
	private byte[] capture() {
		Camera.Parameters parameters = getParameters();
		Camera.Size size = parameters.getPictureSize();
		Bitmap frame = BitmapFactory.decodeFile(frameFile().getPath());
		Bitmap picture = Bitmap.createScaledBitmap(frame, size.width, size.height, true);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, parameters.getJpegQuality(), jpeg);
		return jpeg.toByteArray();
	}
}
