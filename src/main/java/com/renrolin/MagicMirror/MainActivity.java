/*
 * Debug launcher that loads the main layout and sets Utility.RunAsExtension to false. Its options
 * menu inflates a debugger menu, and cameraClick opens CameraActivity with an explicit intent.
 */
package com.renrolin.MagicMirror;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.renrolin.R;

public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Utility.RunAsExtension = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(air.MagicMirror.R.menu.debugger, menu);
		return true;
	}

	public void cameraClick(View v)
	{
		Log.i("", "click");
		Intent intent = new Intent(this, CameraActivity.class);
		startActivity(intent);
	}

}
