// Stand-in for the AIR runtime's FREContext: the runtime is a host program that no registry serves.
// It hands the context the AIR app's activity, and delivers status events to the ActionScript side,
// which here is standard output.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext
{
	private Activity activity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return activity;
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public void dispatchStatusEventAsync(String code, String level)
	{
		// This stub only prints the event, while AIR delivers a StatusEvent to ActionScript.
		System.out.println("StatusEvent " + code + " " + level);
	}
}
