/*
 * Drives CameraActivity under Robolectric on a 320x470 px screen, with ShadowFrameCamera supplying
 * real JPEG frames, and checks layout, camera choice, preview sizing, capture and review,
 * switching, flash, tap focus and the no-camera dialog. Each test first registers cameras, may
 * edit the shared parameters, then calls start, which sets the activity up, drains the main looper
 * and creates the surface by hand; the camera is open only after that last step. Helpers reach
 * views by their child index in the screen frame and the camera through the activity's private
 * field.
 */
package com.renrolin.MagicMirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFrameCamera.class, qualifiers = "w320dp-h470dp-mdpi")
public class CameraActivityTest
{
	// The screen's children in the order onCreate adds them; the review group holds image, OK, cancel.
	static final int SURFACE = 0, GUIDE = 1, SHUTTER = 2, SWITCH = 3, FLASH = 4, REVIEW = 5, OK = 1, CANCEL = 2;
	/**
	 * Facings passed to addCameras; a camera's id is its position in that call, not its facing.
	 */
	private static final int BACK = Camera.CameraInfo.CAMERA_FACING_BACK, FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

	private CameraActivity activity;
	private FrameLayout screen;

	/**
	 * CameraActivity.airContext is static, so it is cleared here to keep a context set by an
	 * earlier test from carrying over.
	 */
	@Before
	public void standalone()
	{
		// as MainActivity marks it, so the art comes from assets/camera
		Utility.RunAsExtension = false;
		CameraActivity.airContext = null;
	}

	/**
	 * Ids run 0, 1, ... in argument order, so addCameras(FRONT, BACK) makes the front camera id 0.
	 */
	static void addCameras(int... facings)
	{
		for (int id = 0; id < facings.length; id++)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facings[id];
			ShadowCamera.addCameraInfo(id, info);
		}
	}

	/** The parameters that each opening of camera 0 shares, as a device keeps them. */
	private static Camera.Parameters parameters()
	{
		// Opening camera 0 needs a camera registered first; a value set on the returned object
		// before start is seen by the activity's camera later.
		Camera camera = Camera.open(0);
		Camera.Parameters params = camera.getParameters();
		camera.release();
		return params;
	}

	/** The frame that onCreate fills; as Android does, its surface is created. */
	static FrameLayout screenWithSurface(CameraActivity activity)
	{
		FrameLayout screen = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Robolectric never creates a surface, so surfaceCreated is called by hand; the tests find
		// the camera open and previewing only after this call.
		activity.surfaceCreated(((SurfaceView) screen.getChildAt(SURFACE)).getHolder());
		return screen;
	}

	private void start()
	{
		// setup runs create, start and resume; idling then runs the tasks they posted to the main
		// looper, before the surface exists.
		activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		screen = screenWithSurface(activity);
	}

	private SurfaceView surface()
	{
		return (SurfaceView) screen.getChildAt(SURFACE);
	}

	private View review(int index)
	{
		return ((ViewGroup) screen.getChildAt(REVIEW)).getChildAt(index);
	}

	private Camera camera()
	{
		// Read by reflection, so it is whichever camera the last surfaceCreated left in the
		// activity's private field.
		return ReflectionHelpers.getField(activity, "camera");
	}

	private void assertShows(String asset, View view)
	{
		Bitmap shown = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
		// sameAs compares pixels, so the view must hold a BitmapDrawable with the same image as
		// the asset loaded through Utility, not merely some image.
		assertTrue(asset, shown.sameAs(((BitmapDrawable) Utility.getAssetsDrowable(activity, asset)).getBitmap()));
	}

	private Bitmap takePicture()
	{
		// The shadow delivers the JPEG during the click, so the file is decoded right after it;
		// decodeFile gives null if nothing was written.
		screen.getChildAt(SHUTTER).performClick();
		return BitmapFactory.decodeFile(new File(activity.getFilesDir(), "_captured.jpg").getPath());
	}

	private static boolean red(int pixel)
	{
		// Thresholds rather than exact red, because JPEG compression shifts the colours of the
		// saved pixels.
		return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
	}

	private void touch(View view, int action, float x, float y)
	{
		// Down time and event time 0 and no meta state; x and y are in the view's own coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void screenShowsPreviewGuideButtonsAndReview()
	{
		addCameras(BACK, FRONT);
		start();

		assertShows("camera/sagomaFemale.png", screen.getChildAt(GUIDE));
		ViewGroup.LayoutParams guide = screen.getChildAt(GUIDE).getLayoutParams();
		assertEquals(384, guide.width);
		assertEquals(512, guide.height);
		assertShows("camera/camera_click.png", screen.getChildAt(SHUTTER));
		assertShows("camera/camera_switch.png", screen.getChildAt(SWITCH));
		assertShows("camera/camera_flash_auto.png", screen.getChildAt(FLASH));
		assertShows("camera/icon_ok.png", review(OK));
		assertShows("camera/icon_cancel.png", review(CANCEL));
		for (int live : new int[] {SHUTTER, SWITCH, FLASH}) assertEquals(View.VISIBLE, screen.getChildAt(live).getVisibility());
		// The review group stays hidden until a picture is taken.
		assertEquals(View.INVISIBLE, screen.getChildAt(REVIEW).getVisibility());
	}

	@Test
	public void surfaceStartsThePreferredCameraAndReleasesIt()
	{
		addCameras(BACK, FRONT);
		start();

		Camera camera = camera();
		ShadowCamera shadow = Shadow.extract(camera);
		// Back is id 0 and front is id 1 here, so opening 1 shows that the front camera is chosen
		// first.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(90, shadow.getDisplayOrientation());
		assertEquals(320, camera.getParameters().getPreviewSize().width);
		assertEquals(640, camera.getParameters().getPictureSize().width);
		// a 240x320 portrait preview fitted into the 320x470 surface
		assertEquals(320, surface().getLayoutParams().width);
		// Scaling the 240 width up to 320 multiplies by 1.333, so the 320 height becomes 426.67,
		// kept as 426, which fits under 470.
		assertEquals(426, surface().getLayoutParams().height);
		assertTrue(shadow.isPreviewing());

		// Destroying the surface releases the camera, so a later surfaceCreated can open it again.
		activity.surfaceDestroyed(surface().getHolder());
		assertTrue(shadow.isReleased());
	}

	@Test
	public void optimalSizeLoosensItsRulesPassByPass()
	{
		addCameras(BACK);
		// Read before start; the loop's edits to this object reach each newly opened camera.
		Camera.Parameters params = parameters();
		// preview target 470x320: the ratio wins over the nearer height, then the width limit, then only the height
		String[][] cases = {{"352x352,600x400", "600x400"}, {"352x352,1200x320", "352x352"}, {"1600x1200,1200x320", "1200x320"}};
		start();
		// First case: height 352 is 32 from the 320 target and 400 is 80, yet 600/400 = 1.5 is
		// nearest 470/320 ≈ 1.47, so 600x400 wins. Second: neither ratio is near 1.47, and 1200
		// exceeds the 470 width, leaving 352x352. Third: both widths exceed 470, so 1200x320,
		// whose height equals 320, wins.
		for (String[] sizes : cases)
		{
			// Destroy, edit, create: the sizes are read when the surface is created, so each pass
			// reopens the camera after the list changes.
			activity.surfaceDestroyed(surface().getHolder());
			params.set("preview-size-values", sizes[0]);
			activity.surfaceCreated(surface().getHolder());
			Camera.Size chosen = camera().getParameters().getPreviewSize();
			assertEquals(sizes[1], chosen.width + "x" + chosen.height);
		}
	}

	@Test
	public void pictureIsSavedUprightAndShownForReview()
	{
		addCameras(BACK);
		start();

		Bitmap saved = takePicture();

		// The shadow's 640x480 frame, red in rows 0-119, is turned a quarter to 480x640; for the
		// back camera the red band becomes columns 360-479, so x 470 is red and x 10 is blue.
		assertEquals(480, saved.getWidth());
		assertEquals(640, saved.getHeight());
		// the frame's red top turns to the right
		assertTrue(red(saved.getPixel(470, 320)));
		assertFalse(red(saved.getPixel(10, 320)));
		assertEquals(View.VISIBLE, screen.getChildAt(REVIEW).getVisibility());
		assertEquals(View.INVISIBLE, screen.getChildAt(SHUTTER).getVisibility());
		assertNotNull(((ImageView) review(0)).getDrawable());
	}

	@Test
	public void frontCameraPictureIsTurnedTheOtherWay()
	{
		addCameras(FRONT);
		start();

		Bitmap saved = takePicture();

		// Turned the other way, the red band lands in columns 0-119 instead.
		assertEquals(480, saved.getWidth());
		assertTrue(red(saved.getPixel(10, 320)));
		assertFalse(red(saved.getPixel(470, 320)));
	}

	@Test
	public void okKeepsThePictureAndCloses()
	{
		addCameras(BACK);
		start();
		takePicture();

		// OK finishes the activity and leaves _captured.jpg in place for the caller.
		review(OK).performClick();

		assertTrue(activity.isFinishing());
		assertTrue(new File(activity.getFilesDir(), "_captured.jpg").exists());
	}

	@Test
	public void cancelDeletesThePictureAndGoesBackToLiveView()
	{
		addCameras(BACK);
		start();
		takePicture();

		review(CANCEL).performClick();

		// Cancel deletes the file, and the preview runs again with the live controls shown and the
		// review hidden.
		assertFalse(new File(activity.getFilesDir(), "_captured.jpg").exists());
		assertTrue(((ShadowCamera) Shadow.extract(camera())).isPreviewing());
		assertEquals(View.INVISIBLE, screen.getChildAt(REVIEW).getVisibility());
		assertEquals(View.VISIBLE, screen.getChildAt(SHUTTER).getVisibility());
	}

	@Test
	public void switchWrapsAndARestartKeepsTheChoice()
	{
		addCameras(FRONT, BACK);
		start();
		// Front is id 0 here, so the front-first choice opens 0.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		screen.getChildAt(SWITCH).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// The switched id survives a surface restart, so the choice is held by the activity rather
		// than the surface.
		activity.surfaceDestroyed(surface().getHolder());
		activity.surfaceCreated(surface().getHolder());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// With two cameras, switching on from id 1 wraps back to 0.
		screen.getChildAt(SWITCH).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void flashCyclesOffOnAutoSkippingOtherModes()
	{
		addCameras(BACK);
		Camera.Parameters params = parameters();
		// The list offers torch and the current mode is on, so the button starts on the on icon.
		params.set("flash-mode-values", "off,auto,on,torch");
		params.setFlashMode("on");
		start();
		View flash = screen.getChildAt(FLASH);
		assertShows("camera/camera_flash_on.png", flash);

		String[][] cycle = {{"off", "camera/camera_flash_off.png"}, {"auto", "camera/camera_flash_auto.png"}, {"on", "camera/camera_flash_on.png"}};
		// Each click moves on to the next of off, auto and on; torch is never chosen, though the
		// list offers it.
		for (String[] step : cycle)
		{
			flash.performClick();
			assertEquals(step[0], camera().getParameters().getFlashMode());
			assertShows(step[1], flash);
		}
	}

	@Test
	public void oneCameraAndOneFlashModeHideTheirButtons()
	{
		addCameras(BACK);
		// Edited before start, so the activity's camera sees off as its only flash mode.
		parameters().set("flash-mode-values", "off");
		start();

		assertEquals(View.INVISIBLE, screen.getChildAt(SWITCH).getVisibility());
		assertEquals(View.INVISIBLE, screen.getChildAt(FLASH).getVisibility());
	}

	@Test
	public void tapFocusesA200UnitAreaClampedToTheCameraSpace()
	{
		addCameras(BACK);
		start();
		ShadowCamera shadow = Shadow.extract(camera());

		// This touch maps to the origin of the camera's -1000..1000 focus space, giving a square
		// reaching 100 each way, and autofocus is requested.
		touch(surface(), MotionEvent.ACTION_DOWN, 160, 235);
		assertEquals(new Rect(-100, -100, 100, 100), camera().getParameters().getFocusAreas().get(0).rect);
		assertTrue(shadow.hasRequestedAutoFocus());

		// This touch lies right of and above the surface, so its square would fall outside the
		// space; it is shifted back inside at its full 200 units, 800..1000 across and -1000..-800
		// down, with weight 1000, the top of Camera.Area's 1..1000 range.
		touch(surface(), MotionEvent.ACTION_DOWN, 400, -50);
		List<Camera.Area> areas = camera().getParameters().getFocusAreas();
		assertEquals(new Rect(800, -1000, 1000, -800), areas.get(0).rect);
		assertEquals(1000, areas.get(0).weight);
	}

	@Test
	public void noCameraShowsADialogWhoseOkCloses()
	{
		// No camera is registered, so start ends in the dialog.
		start();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Camera not found", shadowOf(dialog).getTitle().toString());
		// AlertDialog buttons run their listener from a message posted to the main looper, so the
		// looper is idled before checking that the activity is finishing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buttonsDimWhilePressed()
	{
		addCameras(BACK);
		start();
		View shutter = screen.getChildAt(SHUTTER);

		// Alpha drops to 0.5 on press and returns to 1 on release and also on a cancelled gesture,
		// which never becomes a click.
		touch(shutter, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(0.5f, shutter.getAlpha(), 0f);
		touch(shutter, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(1f, shutter.getAlpha(), 0f);
		touch(shutter, MotionEvent.ACTION_DOWN, 1, 1);
		touch(shutter, MotionEvent.ACTION_CANCEL, 1, 1);
		assertEquals(1f, shutter.getAlpha(), 0f);
	}
}
