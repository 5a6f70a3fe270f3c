// Camera stand-in for the tests: Robolectric's ShadowCamera hands takePicture's JPEG callback an
// empty array, so this one hands it a real JPEG frame of the current picture size, as a device does.
// The frame's top rows are red, so a test can tell which way it was turned.
package com.renrolin.MagicMirror;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowFrameCamera extends ShadowCamera
{
	/**
	 * The Camera this shadow backs, handed to the callback as a device passes its own camera.
	 */
	@RealObject private Camera realCamera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
	{
		// Read from the parameters the activity set, so the frame matches the chosen picture size,
		// 640x480 in the tests.
		Camera.Size size = getParameters().getPictureSize();
		Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		canvas.drawColor(Color.BLUE);
		// Clipping to the top quarter makes the next fill paint only those rows, rows 0-119 of a
		// 480-high frame.
		canvas.clipRect(0, 0, size.width, size.height / 4);
		canvas.drawColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90 is lossy, so the tests compare colours by thresholds rather than
		// exact values.
		frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// Called synchronously inside takePicture, before it returns; the shutter and raw
		// callbacks are never called.
		jpeg.onPictureTaken(out.toByteArray(), realCamera);
	}
}
