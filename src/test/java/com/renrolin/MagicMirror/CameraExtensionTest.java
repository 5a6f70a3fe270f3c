/*
 * Checks the AIR path: the extension's context exposes showCameraActivity, which keeps the context
 * in CameraActivity.airContext and starts the camera screen from the AIR app's activity, and the
 * screen sends exactly one cameraResponse status event when it closes. RecordingContext keeps
 * those events in a list instead of printing them, and callShowCameraActivity plays the runtime's
 * part, which StartApp also reuses.
 */
package com.renrolin.MagicMirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFrameCamera.class)
public class CameraExtensionTest
{
	/** The extension's context, keeping the events that the ActionScript side would receive. */
	static class RecordingContext extends CameraExtensionContext
	{
		/**
		 * Each entry is the code and the level joined by a space, so an empty level leaves a
		 * trailing space.
		 */
		final List<String> events = new ArrayList<String>();

		@Override
		public void dispatchStatusEventAsync(String code, String level)
		{
			events.add(code + " " + level);
		}
	}

	/** Does the runtime's part: the context of CameraExtension, handed the AIR app's activity. */
	static Intent callShowCameraActivity(FREContext context)
	{
		// The function must return null and start the screen from the activity it was handed, so
		// the intent is read from that activity's shadow; getNextStartedActivity gives null if
		// nothing was started.
		Activity airApp = Robolectric.setupActivity(Activity.class);
		context.setActivity(airApp);
		assertNull(context.getFunctions().get("showCameraActivity").call(context, new FREObject[0]));
		return shadowOf(airApp).getNextStartedActivity();
	}

	@Test
	public void showCameraActivityStartsTheCameraScreenWithTheContext()
	{
		CameraExtension extension = new CameraExtension();
		extension.initialize();
		FREContext context = extension.createContext("");

		Intent started = callShowCameraActivity(context);

		assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
		// The same object, not a copy, which is what lets the screen's events reach this context.
		assertSame(context, CameraActivity.airContext);
	}

	/** Runs the screen from the call to its close: a picture, then OK or cancel and back. */
	private static void runScreen(RecordingContext context, boolean ok)
	{
		CameraActivityTest.addCameras(Camera.CameraInfo.CAMERA_FACING_BACK);
		// The screen is built from the intent the AIR call produced, as the runtime would launch
		// it.
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, callShowCameraActivity(context)).setup();
		ViewGroup screen = CameraActivityTest.screenWithSurface(controller.get());
		screen.getChildAt(CameraActivityTest.SHUTTER).performClick();
		ViewGroup review = (ViewGroup) screen.getChildAt(CameraActivityTest.REVIEW);
		review.getChildAt(ok ? CameraActivityTest.OK : CameraActivityTest.CANCEL).performClick();
		// Cancel returns to the live view instead of closing, so back is pressed to leave the
		// screen.
		if (!ok) controller.get().onBackPressed();
		// The rest of the lifecycle runs so the close is complete before the recorded events are
		// checked.
		controller.pause().stop().destroy();
	}

	@Test
	public void closingReportsCameraResponseOnce()
	{
		RecordingContext okContext = new RecordingContext();
		runScreen(okContext, true);
		RecordingContext cancelContext = new RecordingContext();
		runScreen(cancelContext, false);
		// a later screen that the runtime did not start reports nothing
		Robolectric.buildActivity(CameraActivity.class).setup().destroy();

		// OK reports the saved file's absolute path as the level, cancel an empty level; one entry
		// per list shows no event was sent twice or to another context.
		String saved = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/_captured.jpg";
		assertEquals(List.of("cameraResponse " + saved), okContext.events);
		assertEquals(List.of("cameraResponse "), cancelContext.events);
	}
}
