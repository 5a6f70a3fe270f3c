/*
 * Launches MainActivity under Robolectric and checks that its content is a Camera button, that it
 * builds its options menu, that launching resets RunAsExtension to false, and that a click starts
 * CameraActivity.
 */
package com.renrolin.MagicMirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private static Button button(MainActivity activity)
	{
		// The content view's first child is taken as the Button; the cast fails if the layout
		// changes.
		return (Button) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void launchShowsTheButtonAndMenuInStandaloneMode()
	{
		// Set true first so the last assertion proves that launching MainActivity itself sets it
		// back to false.
		Utility.RunAsExtension = true;
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		assertEquals("Camera", button(activity).getText().toString());
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
		assertFalse(Utility.RunAsExtension);
	}

	@Test
	public void cameraButtonStartsTheCameraScreen()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		button(activity).performClick();

		// The started intent is read from the shadow, since Robolectric records it instead of
		// opening the screen.
		assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
