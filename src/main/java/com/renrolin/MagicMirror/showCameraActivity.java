/*
 * Implements an AIR native function that opens CameraActivity.
 */
package com.renrolin.MagicMirror;

import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class showCameraActivity implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.d("showCameraActivity", "Start");

		try
        {
            // The static must be set before startActivity so the new activity can reach the AIR
            // context.
            CameraActivity.airContext = context;
            Intent launch = new Intent(context.getActivity(), CameraActivity.class);
            context.getActivity().startActivity(launch);
        }
		catch (Exception ex)
		{ex.printStackTrace();}
		// Always returns null to the AIR caller.
		return null;
	}
}
