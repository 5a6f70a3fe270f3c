/*
 * Answers the runtime's request for callable functions with a new map holding only
 * showCameraActivity, so ActionScript can call nothing else; dispose releases nothing.
 */
package com.renrolin.MagicMirror;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension's context: ActionScript calls its functions by name.
 */
public class CameraExtensionContext extends FREContext
{
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		// The key must match the name the ActionScript side passes to call; CameraExtensionTest
		// looks the function up by this same string.
		functions.put("showCameraActivity", new showCameraActivity());
		return functions;
	}

	@Override
	public void dispose()
	{
	}
}
