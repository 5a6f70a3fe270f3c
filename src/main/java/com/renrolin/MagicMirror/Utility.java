/*
 * Static helpers for Android view code: a touch listener that dims a view while it is pressed,
 * screen size and heap usage queries, dp/pixel conversion, and loading a drawable from the app
 * assets. The asset loader reads the shared static RunAsExtension flag to decide the asset path
 * prefix. Failures are printed, and the helpers then return a fallback value instead of throwing.
 */
package com.renrolin.MagicMirror;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

public class Utility
{
	public static void CreateTouchEffect(View control)
	{
		CreateTouchEffect(control, false, 0.5f, 1.0f);
	}

	/**
	 * The dimming target is chosen once, here: whole-view alpha on API 11+ unless usareBackground
	 * is true, else the ImageView drawable, else the background. Alpha fractions are scaled to the
	 * 0–255 drawable range, so 0.5f becomes 127.
	 */
	public static void CreateTouchEffect(View control, Boolean usareBackground, float alphaDown, float alphaUp) {
		final Boolean usaAlpha = !usareBackground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		final Boolean usaDrawable = !usareBackground && control instanceof ImageView && ((ImageView) control).getDrawable() != null;
		// This is captured at setup, so a view with no background now is never dimmed through its
		// background, even if one is set later.
		final Boolean usaBackground = control.getBackground() != null;
		final int iAlphaUp = (int) (255f * alphaUp);
		final int iAlphaDown = (int) (255f * alphaDown);

		control.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						if (usaAlpha)
							v.setAlpha(alphaDown);
						else if (usaDrawable)
							((ImageView) v).getDrawable().setAlpha(iAlphaDown);
						else if (usaBackground)
							v.getBackground().setAlpha(iAlphaDown);
						v.invalidate();
						break;
					// CANCEL restores the same alpha as UP, so a gesture that is taken over or
					// aborted does not leave the view dimmed.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (usaAlpha)
							v.setAlpha(alphaUp);
						else if (usaDrawable)
							((ImageView) v).getDrawable().setAlpha(iAlphaUp);
						else if (usaBackground)
							v.getBackground().setAlpha(iAlphaUp);
						v.invalidate();
						break;
				}
				// return false to keep onClick active
				return false;
			}
		});
	}

    /**
     * Returns a (0, 0) point if the metrics lookup throws.
     */
    public static Point getScreenSize(Activity activity)
    {
        Point p = new Point();
        try
        {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            p = new Point(displaymetrics.widthPixels, displaymetrics.heightPixels);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return p;
    }

	/**
	 * Measures this process's Java heap: allocated total minus free, or -1 if the Runtime query
	 * throws.
	 */
	public static long getUsedMemorySize() {

		long freeSize = -1L;
		long totalSize = -1L;
		long usedSize = -1l;
		try {
			Runtime info = Runtime.getRuntime();
			freeSize = info.freeMemory();
			totalSize = info.totalMemory();
			usedSize = totalSize - freeSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usedSize;
	}

    /**
     * A mutable static read by getAssetsDrowable on each call, so changing it changes the path of
     * later loads.
     */
    static public Boolean RunAsExtension = true;

    public static float convertDpToPixel(int dip, Context context){
        float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5f bias makes a later int cast round; for example, 10 dp at density 1.5 gives
        // 15.5.
        return dip * scale + 0.5f;
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the scale factor, so 100 px at 320 dpi gives 50 dp.
        return px / (metrics.densityDpi / 160f);
    }

    public static Drawable getAssetsDrowable(Context context, String file){
        Drawable d = null;
        try
        {
            // When the flag is true, "assets/" is prefixed, so "img/a.png" opens
            // "assets/img/a.png".
            InputStream is = context.getAssets().open((RunAsExtension?"assets/":"") + file);
            d = Drawable.createFromStream(is, file.replace("/", "_"));
            is.close();
        }
        catch (Exception ex)
        {ex.printStackTrace();}
        // Null when opening or decoding fails.
        return d;
    }

}
