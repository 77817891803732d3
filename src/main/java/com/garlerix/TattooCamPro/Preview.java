/*
 * A SurfaceView that ties the device camera's lifetime to its own surface. It registers itself as
 * its holder's callback, opens and starts the camera when the surface appears, and releases the
 * camera when the surface goes away. The listener learns the outcome through handleEvent, and the
 * public camera field is null whenever no camera is held.
 */
package com.garlerix.TattooCamPro;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera preview. Once its surface exists it opens the camera, shows the preview on the
 * surface and reports event 0; when the camera can't be opened it reports event 1 with the error.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

	public interface ICamPreviewListener {
		public void handleEvent(int eId, String msg);
	}

	/**
	 * Public so the owning screen can reach the open camera. It is null before surfaceCreated,
	 * after a failed open and after onDestroy.
	 */
	public Camera camera = null;
	private ICamPreviewListener _listener;

	public Preview(Context context, ICamPreviewListener listener) {
		super(context);
		_listener = listener;
		// Without this registration none of the surface callbacks would run and the camera would
		// never open.
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			// Releases a camera that opened but failed in a later step, such as setPreviewDisplay,
			// before the failure is reported.
			onDestroy();
			_listener.handleEvent(1, "Failed to open the camera. " + e.getMessage());
			return;
		}
		_listener.handleEvent(0, null);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		onDestroy();
	}

	/** Stops the preview and releases the camera. */
	public void onDestroy() {
		// The null check makes repeated calls do nothing, for example surfaceDestroyed after a
		// failed open.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
