/*
 * Calls Utility's public helpers on an xhdpi 320x470 dp screen, where the density is 2, and checks
 * the screen size, dp conversion, memory use and asset loading in both modes.
 */
package com.renrolin.MagicMirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-xhdpi")
public class UtilityTest
{
	@Test
	public void publicCallsMeasureConvertAndLoadArtByMode()
	{
		Activity activity = Robolectric.setupActivity(Activity.class);

		// 320x470 dp at density 2 gives 640x940 px.
		assertEquals(new Point(640, 940), Utility.getScreenSize(activity));
		assertEquals(20.5f, Utility.convertDpToPixel(10, activity), 0f);
		// 640 px divided by density 2 gives 320 dp.
		assertEquals(320f, Utility.convertPixelsToDp(640f, activity), 0f);
		assertTrue(Utility.getUsedMemorySize() > 0);

		Utility.RunAsExtension = false;
		// In standalone mode the art is found in the test app's own assets.
		assertNotNull(Utility.getAssetsDrowable(activity, "camera/icon_ok.png"));
		// as an extension the art is read from assets/camera, which the AIR app packages
		Utility.RunAsExtension = true;
		assertNull(Utility.getAssetsDrowable(activity, "camera/icon_ok.png"));
	}
}
