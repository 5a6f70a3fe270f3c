/*
 * Entry point for the AIR runtime: every createContext call returns a new CameraExtensionContext,
 * whatever the type string, and initialize and dispose do nothing.
 */
package com.renrolin.MagicMirror;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The class the AIR runtime calls: it hands out the context that holds showCameraActivity.
 */
public class CameraExtension implements FREExtension
{
	@Override
	public void initialize()
	{
	}

	@Override
	public FREContext createContext(String contextType)
	{
		return new CameraExtensionContext();
	}

	@Override
	public void dispose()
	{
	}
}
