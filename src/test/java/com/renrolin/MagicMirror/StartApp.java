/*
 * Renders the two ways the app starts and saves each screen as a PNG. One launches MainActivity;
 * the other plays the extension call, then starts CameraActivity from the intent it returned, with
 * a back and a front camera and a surface created by hand. Both lean on helpers in
 * CameraExtensionTest and CameraActivityTest, so they share those tests' view indexes and setup
 * order.
 */
package com.renrolin.MagicMirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start of the app under its hosts, not a test. {@code app} launches MainActivity as Android
 * does; {@code air} does the AIR runtime's part, then Android's. Each writes a PNG of its screen to
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	private static void writeScreen(Activity activity, String name) throws IOException
	{
		// The decor view is drawn at its own size, so the window must already be laid out;
		// createBitmap rejects a zero width or height.
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory, and the target folder must already exist
		// or the stream cannot be opened; try-with-resources closes the stream on every exit.
		try (FileOutputStream out = new FileOutputStream("target/" + name))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/" + name);
	}

	@Test
	public void app() throws IOException
	{
		writeScreen(Robolectric.setupActivity(MainActivity.class), "app.png");
	}

	@Test
	public void air() throws IOException
	{
		// The AIR runtime's part: the extension, its context, the AIR app's activity, and
		// ExtensionContext.call("showCameraActivity").
		CameraExtension extension = new CameraExtension();
		extension.initialize();
		Intent started = CameraExtensionTest.callShowCameraActivity(extension.createContext(""));

		// Android's part: a back and a front camera, the started screen and its surface.
		CameraActivityTest.addCameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, started).setup();
		// Runs the tasks the setup posted before the surface is created, as start does in
		// CameraActivityTest.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup screen = CameraActivityTest.screenWithSurface(controller.get());
		writeScreen(controller.get(), "camera.png");

		// The user leaves: the surface goes, then the screen.
		controller.pause().stop();
		// Called by hand because Robolectric never destroys a surface; this releases the camera
		// that screenWithSurface opened.
		controller.get().surfaceDestroyed(((SurfaceView) screen.getChildAt(CameraActivityTest.SURFACE)).getHolder());
		controller.destroy();
	}
}
