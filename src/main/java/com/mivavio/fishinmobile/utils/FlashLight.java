/*
 * Drives the camera flash as a torch through the legacy Camera API. The constructor opens the
 * camera and marks the flash available only when the device reports a flash and the camera offers
 * torch mode; turnOn and turnOff then switch the flash mode and start or stop the preview,
 * tracking the state in boolActive. release turns the torch off and frees the camera, and
 * initialize reopens it and reattaches any SurfaceHolder given earlier through setPreviewDisplay.
 */
package com.mivavio.fishinmobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class FlashLight {
	Camera camera;
	SurfaceHolder surfaceHolder;
	boolean flashSupported;
	Context context;
	public boolean boolAvailable = false;
	public boolean boolActive = false;

	public FlashLight(Context context) {
		this.context = context;
		try {
			// If opening fails the exception is swallowed and both flags stay false, so turnOn and
			// turnOff then return without doing anything.
			camera = Camera.open();

			if (hasFlashFeature() && supportsTorch()) {
				flashSupported = true;
			}
			boolAvailable = flashSupported;
		} catch (Exception exp) {
		}
	}

	private boolean hasFlashFeature() {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
	}

	private boolean supportsTorch() {
		if (camera != null) {
			List<String> fls = this.camera.getParameters().getSupportedFlashModes();
			if (fls != null
					&& fls.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				return true;
			}
		}
		return false;
	}

	public void initialize() {
		try {
			camera = Camera.open();
			if (camera != null) {
				try {
					camera.setPreviewDisplay(surfaceHolder);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception exp) {
		}
	}

	public boolean isActive() {
		return boolActive;
	}

	public boolean isAvailable() {
		return boolAvailable;
	}

	public void release() {
		turnOff();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void setPreviewDisplay(SurfaceHolder holder) {
		if (holder != null) {
			try {
				// The push-buffer type is set before the holder is handed to the camera, and the
				// holder is remembered only when that call succeeds.
				holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				this.camera.setPreviewDisplay(holder);
				this.surfaceHolder = holder;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void startPreview() {
		if (camera != null)
			camera.startPreview();
	}

	public void stopPreview() {
		if (camera != null)
			camera.stopPreview();
	}

	public void turnOff() {
		if (!isAvailable() || camera == null)
			return;
		try {
			Parameters parameters = camera.getParameters();
			if (parameters != null) {
				// The current preview size is written back unchanged along with the new flash
				// mode.
				Size size = parameters.getPreviewSize();
				if (size != null)
					parameters.setPreviewSize(size.width, size.height);
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				camera.stopPreview();
				this.boolActive = false;
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	public void turnOn() {
		if (!isAvailable())
			return;

		try {
			Parameters parameters = camera.getParameters();
			if (parameters != null) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				Size size = parameters.getPreviewSize();
				if (size != null)
					parameters.setPreviewSize(size.width, size.height);
				camera.setParameters(parameters);
				camera.startPreview();

				// Set only after the parameters were applied and the preview started; a failure
				// leaves it unchanged.
				this.boolActive = true;
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}
}
