/*
 * Shows a full-screen camera preview with a silhouette overlay, lets the user take one photo, and
 * reports the saved photo's path back through the shared AIR context when the activity is
 * destroyed. onCreate builds every view in code and counts the cameras, but the camera is opened
 * only when the preview surface exists (surfaceCreated → StartCamera) and is released when the
 * surface goes away (surfaceDestroyed → StopCamera). A capture stops the preview, writes the JPEG
 * to ImageFileName, and shows it over the preview; Cancel deletes it and restarts the preview,
 * while OK copies the path into SaveImageFileName and finishes. Flash, camera switch and
 * tap-to-focus act on the open camera.
 */
package com.renrolin.MagicMirror;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.adobe.fre.FREContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnTouchListener
{
	static final String TAG = "CameraActivity";
	/**
	 * When non-null, onDestroy sends it one "cameraResponse" event carrying SaveImageFileName and
	 * then clears it, so each context gets the result at most once.
	 */
	static FREContext airContext = null;

	private int CamereDisponibili = 0;			// camere disponibili
	/**
	 * Stays -1 when no front-facing camera is found; onCreate keeps the highest front-facing
	 * index.
	 */
	private int CameraFrontale = -1;			// indice camera frontale
	/**
	 * Stays -1 until the first StartCamera picks the front camera, or index 0 if there is none;
	 * cameraSwitchClickHandler then cycles it.
	 */
	private int CurrentCamera = -1;				// indice camera corrente
	private Camera camera = null;				// oggetto camera
	/**
	 * Set by StartCamera once a camera opens; true for rotations 0, 90 and 270 and false for 180,
	 * and it controls both the size swaps and whether a capture is rotated before saving.
	 */
	private Boolean rotateWH;					// indicano se invertire W/H

	private ImageButton btCameraClick=null;		// bottone per fare lo scatto
	private ImageButton btCameraFlash=null;		// bottone flash
	private ImageButton btCameraSwitch=null;	// bottone switch camera
	private ImageButton btOk=null;				// bottone conferma
	private ImageButton btCancel=null;			// bottone cancel
	private ImageView imgResult=null;			// img risultato
	private ImageView imgSagoma=null;			// img sagoma
	private FrameLayout grpResult=null;			// gruppo risultato
	private FrameLayout.LayoutParams flp;		// LayoutParams
	private SurfaceView surfaceView=null;		// SurfaceView
	private SurfaceHolder surfaceHolder;		// SurfaceHolder

	/**
	 * Captured once, on the first camera start, before the SurfaceView is resized; later starts
	 * reuse these full-area sizes rather than the shrunk layout.
	 */
	private int origSurfaceWidth = 0;			//  w surfaceview a 0 gradi
	private int origSurfaceHeight = 0;			//  h surfaceview a 0 gradi

	/**
	 * Becomes true only when the camera reports more than one flash mode.
	 */
	private Boolean flashAvailable=false;		// indica se il flash VERAMENTE è disponibile
	private boolean focusAreaIsSupported = false;

	/**
	 * Left at its initial value unless the user presses OK, so onDestroy reports a path only after
	 * a confirmed capture.
	 */
	private String SaveImageFileName = "";
	/**
	 * Replaced in onCreate by a file in the app's private files directory.
	 */
	private String ImageFileName = "/sdcard/_captured.jpg";

	/**
	 * Remembers the mode whose icon is shown, so UpdateButtonFlash reloads the drawable only when
	 * the mode changes.
	 */
	private String lastFlashMode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate 2");


		FrameLayout fl = new FrameLayout(this);
		setContentView(fl);

		surfaceView = new SurfaceView(this);
		fl.addView(surfaceView);
		flp = (FrameLayout.LayoutParams)surfaceView.getLayoutParams();
		flp.width = FrameLayout.LayoutParams.MATCH_PARENT;
		flp.height = FrameLayout.LayoutParams.MATCH_PARENT;
		surfaceView.setLayoutParams(flp);
		
		imgSagoma = new ImageView(this);
		fl.addView(imgSagoma);
		flp = (FrameLayout.LayoutParams)imgSagoma.getLayoutParams();
		// The silhouette is 1.2 times the screen width and keeps a 384:512 aspect; for example, a
		// 1080 px wide screen gives 1296 × 1728, centred and clipped by the frame.
		flp.width = (int)(Utility.getScreenSize(this).x * 1.2f);
		flp.height = (int)(flp.width / 384.0f * 512.0f);
		flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		imgSagoma.setLayoutParams(flp);
		imgSagoma.setScaleType(ImageView.ScaleType.FIT_XY);
		imgSagoma.setImageDrawable(Utility.getAssetsDrowable(this, "camera/sagomaFemale.png"));
		
		
		btCameraClick = new ImageButton(this);
		fl.addView(btCameraClick);
		flp = (FrameLayout.LayoutParams)btCameraClick.getLayoutParams();
		flp.width = (int)Utility.convertDpToPixel(80, this);
		flp.height = (int)Utility.convertDpToPixel(80, this);
		flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		flp.bottomMargin = (int)Utility.convertDpToPixel(10, this);
		btCameraClick.setLayoutParams(flp);
		btCameraClick.setBackgroundDrawable(null);
		btCameraClick.setPadding(0, 0, 0, 0);
		btCameraClick.setScaleType(ImageView.ScaleType.FIT_XY);
		btCameraClick.setImageDrawable(Utility.getAssetsDrowable(this, "camera/camera_click.png"));
		btCameraClick.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				cameraClickHandler(v);
			}
		});
		Utility.CreateTouchEffect(btCameraClick);

		btCameraSwitch = new ImageButton(this);
		fl.addView(btCameraSwitch);
		flp = (FrameLayout.LayoutParams)btCameraSwitch.getLayoutParams();
		flp.width = flp.height = (int)Utility.convertDpToPixel(40, this);
		flp.gravity = Gravity.RIGHT | Gravity.TOP;
		flp.rightMargin = flp.topMargin = (int)Utility.convertDpToPixel(10, this);
		btCameraSwitch.setLayoutParams(flp);
		btCameraSwitch.setBackgroundDrawable(null);
		btCameraSwitch.setPadding(0, 0, 0, 0);
		btCameraSwitch.setScaleType(ImageView.ScaleType.FIT_XY);
		btCameraSwitch.setImageDrawable(Utility.getAssetsDrowable(this, "camera/camera_switch.png"));
		btCameraSwitch.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				cameraSwitchClickHandler(v);
			}
		});
		Utility.CreateTouchEffect(btCameraSwitch);

		btCameraFlash = new ImageButton(this);
		fl.addView(btCameraFlash);
		flp = (FrameLayout.LayoutParams)btCameraFlash.getLayoutParams();
		flp.width = flp.height = (int)Utility.convertDpToPixel(40, this);
		flp.gravity = Gravity.LEFT | Gravity.TOP;
		flp.leftMargin = flp.topMargin = (int)Utility.convertDpToPixel(10, this);
		btCameraFlash.setLayoutParams(flp);
		btCameraFlash.setBackgroundDrawable(null);
		btCameraFlash.setPadding(0, 0, 0, 0);
		btCameraFlash.setScaleType(ImageView.ScaleType.FIT_XY);
		btCameraFlash.setImageDrawable(Utility.getAssetsDrowable(this, "camera/camera_flash_auto.png"));
		btCameraFlash.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				cameraFlashClickHandler(v);
			}
		});
		Utility.CreateTouchEffect(btCameraFlash);

		// The result group covers the whole frame and stays hidden until a picture is taken; it
		// holds the captured image with OK and Cancel on top.
		grpResult = new FrameLayout(this);
		fl.addView(grpResult);
		flp = (FrameLayout.LayoutParams)grpResult.getLayoutParams();
		flp.width = FrameLayout.LayoutParams.MATCH_PARENT;
		flp.height = FrameLayout.LayoutParams.MATCH_PARENT;
		grpResult.setLayoutParams(flp);

		imgResult = new ImageView(this);
		grpResult.addView(imgResult);
		flp = (FrameLayout.LayoutParams)imgResult.getLayoutParams();
		flp.width = FrameLayout.LayoutParams.MATCH_PARENT;
		flp.height = FrameLayout.LayoutParams.MATCH_PARENT;
		imgResult.setLayoutParams(flp);
		imgResult.setScaleType(ImageView.ScaleType.CENTER_CROP);

		btOk = new ImageButton(this);
		grpResult.addView(btOk);
		flp = (FrameLayout.LayoutParams)btOk.getLayoutParams();
		flp.width = flp.height = (int)Utility.convertDpToPixel(60, this);
		flp.gravity = Gravity.RIGHT | Gravity.TOP;
		flp.rightMargin = flp.topMargin = (int)Utility.convertDpToPixel(10, this);
		btOk.setLayoutParams(flp);
		btOk.setBackgroundDrawable(null);
		btOk.setPadding(0, 0, 0, 0);
		btOk.setScaleType(ImageView.ScaleType.FIT_XY);
		btOk.setImageDrawable(Utility.getAssetsDrowable(this, "camera/icon_ok.png"));
		btOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				buttonOkClickHandler(v);
			}
		});
		Utility.CreateTouchEffect(btOk);

		btCancel = new ImageButton(this);
		grpResult.addView(btCancel);
		flp = (FrameLayout.LayoutParams)btCancel.getLayoutParams();
		flp.width = flp.height = (int)Utility.convertDpToPixel(60, this);
		flp.gravity = Gravity.RIGHT | Gravity.TOP;
		flp.topMargin = (int)Utility.convertDpToPixel(10, this);
		flp.rightMargin = (int)Utility.convertDpToPixel(80, this);
		btCancel.setLayoutParams(flp);
		btCancel.setBackgroundDrawable(null);
		btCancel.setPadding(0, 0, 0, 0);
		btCancel.setScaleType(ImageView.ScaleType.FIT_XY);
		btCancel.setImageDrawable(Utility.getAssetsDrowable(this, "camera/icon_cancel.png"));
		btCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				buttonCancelClickHandler(v);
			}
		});
		Utility.CreateTouchEffect(btCancel);

		try
		{
			// Any capture left from an earlier run is deleted so it can't be shown or returned by
			// mistake.
			ImageFileName = getFilesDir().getAbsolutePath() + "/_captured.jpg";
			deleteImage();

			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			// Push buffers are the surface type the old Camera preview API needs on early Android
			// versions.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceView.setOnTouchListener(this);

			// From API 9 the cameras can be counted and their facing read; if several face front,
			// the last one seen wins.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				CamereDisponibili = Camera.getNumberOfCameras();
				for (int c = 0; c < CamereDisponibili; c++)
				{
					try
					{
						Camera.CameraInfo ci = new Camera.CameraInfo();
						Camera.getCameraInfo(c, ci);
						if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) CameraFrontale = c;
					}
					catch (Exception e2) {e2.printStackTrace();}
				}
			}
			else
			{
				try
				{
					// Before API 9 the only test is to open the default camera and release it
					// right away, counting at most one camera.
					Camera cam = Camera.open();
					if (cam != null)
					{
						CamereDisponibili = 1;
						cam.release();
					}
				}
				catch (Exception e2) {e2.printStackTrace();}
			}
		}
		catch (Exception e){e.printStackTrace();}

		// The flash button stays hidden until StartCamera finds out whether flash modes exist;
		// with no camera at all a dialog closes the activity.
		btCameraSwitch.setVisibility(CamereDisponibili > 1 ? View.VISIBLE : View.INVISIBLE);
		btCameraFlash.setVisibility(View.INVISIBLE);
		if (CamereDisponibili == 0) CameraNotFound();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Runs on every exit path, including Back, so the AIR side always gets an answer once.
		if (airContext != null) {airContext.dispatchStatusEventAsync("cameraResponse", SaveImageFileName); airContext = null;}
		super.onDestroy();
	}

	private void CameraNotFound()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("Camera not found");
        	builder.setMessage("Your device does not have a camera");
        	builder.setIcon(android.R.drawable.ic_dialog_alert);
        	builder.setNegativeButton("Ok", new DialogInterface.OnClickListener()
        	{
        		@Override
        		public void onClick(DialogInterface dialog, int which)
        		{
        			finish();
        		}
        	});
        	builder.show();
		}
		catch (Exception e){e.printStackTrace();}
	}

	private void StartCamera()
	{
		try
		{
			// Does nothing when there is no camera or one is already open, so repeated surface
			// callbacks don't reopen it.
			if (CamereDisponibili != 0 && camera == null)
			{
				// scelgo la camera disponibile se non ho una corrente
				if (CurrentCamera < 0) if (CameraFrontale >= 0) CurrentCamera = CameraFrontale;
				else CurrentCamera = 0;
	
				// apro la camera
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) camera = Camera.open(CurrentCamera);
				else camera = Camera.open();
				if (camera != null)
				{
					// setto la corretta orientazione
					Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					rotateWH = false;
					// Every handled rotation sets a 90° display orientation; ROTATION_180 falls
					// through with rotateWH left false and no orientation call.
					switch (display.getRotation())
					{
						case Surface.ROTATION_90:  rotateWH = true; camera.setDisplayOrientation(90);  break;
						case Surface.ROTATION_270: rotateWH = true; camera.setDisplayOrientation(90);  break;
						case Surface.ROTATION_0:   rotateWH = true; camera.setDisplayOrientation(90);  break;
					}

					// prendo i parametri della camera per vedere i supportati
					Camera.Size optimalPreviewSize, optimalPictureSize;
					Camera.Parameters params = camera.getParameters();
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)surfaceView.getLayoutParams();
					// The measured size is read only on the first start, because the layout below
					// shrinks the view and later measurements would compound.
					if (origSurfaceWidth == 0)
					{
						origSurfaceWidth = surfaceView.getMeasuredWidth();
						origSurfaceHeight = surfaceView.getMeasuredHeight();
					}

					// controllo quali risoluzioni prendere per il preview e l'immagine
					optimalPreviewSize = getOptimalPreviewSize(params.getSupportedPreviewSizes(), rotateWH ? origSurfaceHeight : origSurfaceWidth, rotateWH ? origSurfaceWidth : origSurfaceHeight, false);
					// Camera sizes are landscape, so when rotateWH is true both lookups get the
					// surface's height as width; the picture lookup then asks for a larger size
					// with looser limits.
					optimalPictureSize = getOptimalPreviewSize(params.getSupportedPictureSizes(), rotateWH ? origSurfaceHeight : origSurfaceWidth, rotateWH ? origSurfaceWidth : origSurfaceHeight, true);
	
					if (optimalPreviewSize != null)
					{
						// pW and pH are the preview size as it appears on the portrait screen.
						int pW = rotateWH ? optimalPreviewSize.height : optimalPreviewSize.width;
						int pH = rotateWH ? optimalPreviewSize.width : optimalPreviewSize.height;
						// setto le dimensioni di anteprima e di scatto
						params.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
						// The picture size is optional; without a match the camera keeps its
						// default.
						if (optimalPictureSize != null) params.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);
	
						// setto i parametri della camera
						camera.setParameters(params);
	
						// setto le dimensioni della surface view per soddisfare l'aspect ratio del buffer
						float scale = Math.min((float)origSurfaceWidth/pW, (float)origSurfaceHeight/pH);
						// The view is scaled to fit inside the original area at the preview's
						// aspect; for example, a 1080 × 1920 area and a 1280 × 960 preview (960 ×
						// 1280 rotated) give scale min(1.125, 1.5) = 1.125, so 1080 × 1440,
						// centred.
						int newW = (int)(pW * scale);
						int newH = (int)(pH * scale);
						lp.width = newW;
						lp.height = newH;
						lp.gravity = Gravity.CENTER;
						surfaceView.setLayoutParams(lp);
					}
	
					// setto la preview
					camera.setPreviewDisplay(surfaceHolder);
					// The preview starts only after setPreviewDisplay, and the focus-area count is
					// read from the params fetched before it.
					camera.startPreview();

					int maxAreas = 0;
					// Focus areas exist only from API 14; below that, tap-to-focus stays off.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) maxAreas = params.getMaxNumFocusAreas();
					focusAreaIsSupported = maxAreas > 0;
					
					if (maxAreas < 1) Log.i(TAG, "Focus area is not supported");
	
					// gestisco il flash
					UpdateButtonFlash(params.getFlashMode());
	
					// recupero la lista di modi flash
					List<String> modiFlash = params.getSupportedFlashModes();
					// A single mode gives the user nothing to switch, so the button stays hidden.
					flashAvailable = (modiFlash != null && modiFlash.size() > 1);
	
					// aggiorno le altre interfaccia
					UpdateInterface(false);
				}
			}
		}
		catch (Exception e){e.printStackTrace();}
	}

	/**
	 * Toggles between live mode (buttons shown, result hidden and its image cleared) and still
	 * mode (only the result group shown); switch and flash also need more than one camera or a
	 * usable flash.
	 */
	private void UpdateInterface(Boolean stillImage)
	{
		try
		{
			grpResult.setVisibility(stillImage ? View.VISIBLE : View.INVISIBLE);
			if (!stillImage) imgResult.setImageURI(null);
			btCameraClick.setVisibility(!stillImage ? View.VISIBLE : View.INVISIBLE);
			btCameraSwitch.setVisibility(!stillImage && CamereDisponibili > 1 ? View.VISIBLE : View.INVISIBLE);
			btCameraFlash.setVisibility(!stillImage && flashAvailable ? View.VISIBLE : View.INVISIBLE);
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	private void StopCamera()
	{
		try
		{
			// camera is set to null even when it already was, so StartCamera's null guard lets the
			// next surface or switch reopen it.
			if (camera != null)
			{
				camera.stopPreview();
				camera.release();
			}
			camera = null;
		}
		catch (Exception e){e.printStackTrace();}
	}

	/**
	 * Picks the size whose height is nearest the target, relaxing the rules in three passes: first
	 * aspect and size limits, then size only, then nothing; it returns null only when sizes is
	 * null or empty.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h, Boolean picture)
	{
		// per la picture cerco una dimensione maggiore con tolleranze più ampie
		double MAX_DOWNSIZE = 1.5;
		double ASPECT_TOLERANCE = 0.1;
		if (picture)
		{
			// The compound assignment truncates to int; a 1920 × 1080 target becomes 2880 × 1620,
			// a picture may then be up to 2 × 2880 = 5760 wide, and aspect may differ by 0.4.
			w *= 1.5;
			h *= 1.5;
			MAX_DOWNSIZE = 2.0;
			ASPECT_TOLERANCE = 0.4;
		}
		// For a preview with w = 1920 and h = 1080 the ratio is about 1.78, so sizes from about
		// 1.68 to 1.88 pass the 0.1 tolerance.
		double targetRatio = (double) w / h;
		if (sizes == null) return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		// Try to find an size match aspect ratio and size
		int targetHeight = h;
		for (Camera.Size size : sizes)
		{
			double ratio = (double) size.width / size.height;
			double downsize = (double) size.width / w; 
			// Rejects sizes wider than MAX_DOWNSIZE times the target, e.g. over 2880 px for a 1920
			// preview target.
			if (downsize > MAX_DOWNSIZE) continue;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			// The strict comparison keeps the first size found when two heights are equally close.
			if (Math.abs(size.height - targetHeight) < minDiff)
			{
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null)
		{
			// Second pass: any aspect, still within the width limit.
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes)
			{
				double downsize = (double) size.width / w; 
				if (downsize > MAX_DOWNSIZE) continue;
				if (Math.abs(size.height - targetHeight) < minDiff)
				{
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}

		// Still nothing, ignore the downsize limit too
		if (optimalSize == null)
		{
			// Last pass: the size with the nearest height wins, whatever its width or aspect.
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes)
			{
				if (Math.abs(size.height - targetHeight) < minDiff)
				{
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}

		return optimalSize;
	}

	/**
	 * Needs an open camera; the picture is saved and shown in the callback, which runs after the
	 * camera delivers the JPEG.
	 */
	public void cameraClickHandler(View v)
	{
		if (CamereDisponibili != 0)
			if (camera != null)
			{
				try
				{
					camera.takePicture(null, null, new Camera.PictureCallback()
					{
						public void onPictureTaken(byte[] data, Camera camera)
						{
							FileOutputStream fos = null;
							try
							{
								// The preview is frozen here so the still can be reviewed; Cancel
								// restarts it.
								camera.stopPreview();
	
								File imageFile = new File(ImageFileName);
								deleteImage();
								
								fos = new FileOutputStream(imageFile);
	
								// The sensor's JPEG is landscape, so in portrait it is decoded,
								// rotated a quarter turn and re-encoded; otherwise the bytes are
								// written as they are.
								if (rotateWH)
								{
									System.gc();

									Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

									// ruoto l'immagine in verticale (in senso opposto per la camera frontale)
									Matrix m = new Matrix();
									// Back camera: rotating 90° sends (x, y) to (−y, x), so x
									// falls in −H..0 and moving by the height brings it to 0..H;
									// the front camera turns 270° the other way and moves by the
									// width on y.
									if (CurrentCamera != CameraFrontale)
									{
										m.postRotate(90);
										m.postTranslate(bmp.getHeight(), 0);
									}
									else
									{
										m.postRotate(270);
										m.postTranslate(0, bmp.getWidth());
									}
									// The target swaps width and height, so a 1920 × 1080 photo
									// becomes 1080 × 1920.
									Bitmap bmpRotated = Bitmap.createBitmap(bmp.getHeight(), bmp.getWidth(), Bitmap.Config.ARGB_8888);
									Canvas c = new Canvas(bmpRotated);
									c.drawBitmap(bmp, m, new Paint());
									bmp.recycle();
									// Re-encoding at quality 90 replaces the original JPEG bytes;
									// both bitmaps are recycled right after to limit memory.
									bmpRotated.compress(Bitmap.CompressFormat.JPEG, 90, fos);
									bmpRotated.recycle();
									System.gc();
								}
								else fos.write(data);
	
								fos.close();
								Log.i(TAG, "Image saved at " + imageFile.getAbsolutePath());
	
								UpdateInterface(true);
								// The URI is cleared first because it is the same path each time,
								// and setting an equal URI again would not reload the new file.
								Uri imgUri = Uri.parse("file://" + ImageFileName);
								imgResult.setImageURI(null);
								imgResult.setImageURI(imgUri);
							}
							catch (Exception e){e.printStackTrace();}
							finally {try {if (fos != null) fos.close();} catch (Exception e){e.printStackTrace();}}
						}
					});
				}
				catch (Exception e){e.printStackTrace();}
			}
	}
	
	/**
	 * Removes the capture file if present; failures are only logged.
	 */
	private void deleteImage()
	{
		try
		{
			File imageFile = new File(ImageFileName);
			if (imageFile.exists()) imageFile.delete();
		}
		catch (Exception e) {e.printStackTrace();}
	}

	public void cameraSwitchClickHandler(View v)
	{
		if (CamereDisponibili != 0)
		{
			StopCamera();
			
			// Moves to the next camera and wraps to 0; for example, with two cameras and index 1
			// open, 2 ≥ 2 gives 0.
			CurrentCamera++;
			if (CurrentCamera >= CamereDisponibili) CurrentCamera = 0;
			
			StartCamera();
		}
	}
	
	public void cameraFlashClickHandler(View v)
	{
		if (CamereDisponibili != 0)
		{
			try
			{
				if (camera != null)
				{
					Camera.Parameters params = camera.getParameters();
					List<String> modi = params.getSupportedFlashModes();
					List<String> modiUsabili = new ArrayList<String>();
					modiUsabili.add(Camera.Parameters.FLASH_MODE_OFF);
					modiUsabili.add(Camera.Parameters.FLASH_MODE_ON);
					modiUsabili.add(Camera.Parameters.FLASH_MODE_AUTO);
					int modoAtt = -1;
					String sModoAtt = params.getFlashMode();
					// modoAtt is the index of the current mode in the supported list, plus one, so
					// the loop below starts just after it; an unknown or null mode starts at index
					// 0.
					if (sModoAtt != null && modiUsabili.contains(sModoAtt)) modoAtt = modi.indexOf(sModoAtt);
					modoAtt++;
					// passo al primo modo usabile successivo a quello attuale
					for (int c = 0; c < modi.size(); c++)
					{
						// Walks the list circularly and takes the first of off, on or auto; for
						// example, in [off, auto, on, torch] with auto current it picks on, and
						// with on current it skips torch and wraps to off.
						String modo = modi.get((c + modoAtt) % modi.size());
						if (modiUsabili.contains(modo))
						{
							params.setFlashMode(modo);
							camera.setParameters(params);
							UpdateButtonFlash(modo);
							break;
						}
					}
				}
			}
			catch (Exception e){Log.e(TAG, "Error on ToggleFlash: " + e.getMessage()); }
		}
	}

	public void buttonOkClickHandler(View v)
	{
		// Only this path sets the result; finish then triggers onDestroy, which sends it.
		SaveImageFileName = ImageFileName;
		finish();
	}
	
	public void buttonCancelClickHandler(View v)
	{
		try
		{
			// Restarts the preview frozen by the capture callback, then goes back to live mode and
			// deletes the rejected file.
			camera.startPreview();
			UpdateInterface(false);
			deleteImage();
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	private void UpdateButtonFlash(String modo)
	{
		try
		{
			// Modes other than off, on and auto change no icon but are still recorded; a null mode
			// ends in the catch block and leaves the icon as it was.
			if (!modo.equals(lastFlashMode))
			{
				if (modo.equals(Camera.Parameters.FLASH_MODE_OFF)) btCameraFlash.setImageDrawable(Utility.getAssetsDrowable(this, "camera/camera_flash_off.png"));
				else if (modo.equals(Camera.Parameters.FLASH_MODE_ON)) btCameraFlash.setImageDrawable(Utility.getAssetsDrowable(this, "camera/camera_flash_on.png"));
				else if (modo.equals(Camera.Parameters.FLASH_MODE_AUTO)) btCameraFlash.setImageDrawable(Utility.getAssetsDrowable(this, "camera/camera_flash_auto.png"));
				lastFlashMode = modo;
			}
		}
		catch (Exception e) {e.printStackTrace();}
	}

	//
	// SurfaceHolder.Callback

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	/**
	 * The preview needs a ready surface, so opening the camera waits for this callback rather than
	 * onCreate.
	 */
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (CamereDisponibili > 0) StartCamera();
	}

	/**
	 * Releasing here frees the camera whenever the surface goes away, e.g. when the activity
	 * leaves the screen.
	 */
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		StopCamera();
	}

	//
	// OnTouchListener

	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			if (view == surfaceView)
				if (camera != null)
				{
					if (focusAreaIsSupported)
					{
						try
						{
							// tra 0 e screen size -> converto in -1000 / +1000
							Log.i(TAG, "touch at: " + motionEvent.getX() + " " + motionEvent.getY());
							// The mapping uses the screen size, not the possibly smaller
							// SurfaceView.
							RectF rect = new RectF(0, 0, Utility.getScreenSize(this).x, Utility.getScreenSize(this).y);
							// Maps the touch from screen pixels to the camera's -1000..1000 range.
							// For example, x = 540 on a 1080 px wide screen gives 0. The 200-unit
							// square is centred on that point, and held inside the range at the edges.
							int percx = (int)(((motionEvent.getX() + rect.left) / rect.right * 2000f) - 1000);
							if (percx < -900) percx = -900; else if (percx > 900) percx = 900;
							int percy = (int)(((motionEvent.getY() + rect.top) / rect.bottom * 2000f) - 1000);
							if (percy < -900) percy = -900; else if (percy > 900) percy = 900;
							Log.i(TAG, "touch perc: " + percx + " " + percy);
							Camera.Parameters params = camera.getParameters();
							// A 200-unit square with the top weight of 1000; the ±900 clamp above
							// keeps its edges within −1000..1000.
							Camera.Area area = new Camera.Area(new Rect(percx - 100, percy - 100, percx + 100, percy + 100), 1000);
							List<Camera.Area> focusList = new ArrayList<Camera.Area>();
							focusList.add(area);
							params.setFocusAreas(focusList);
							camera.setParameters(params);
							// The result is only logged; the focus area stays set in the
							// parameters.
							camera.autoFocus(new Camera.AutoFocusCallback()
							{
								@Override
								public void onAutoFocus(boolean success, Camera camera)
								{
									Log.i(TAG, "AutoFocusCallback " + success);
								}
							});
						}
						catch (Exception e) {e.printStackTrace();}
					}
				}
		// Returning false leaves the touch unconsumed, so other handling of the event still runs.
		return false;
	}


}
