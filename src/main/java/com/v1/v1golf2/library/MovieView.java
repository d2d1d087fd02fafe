/*
 * Shows one movie frame from a native movie handle (`block`) with a transparent drawing layer
 * stacked above it. Both layers are placed on screen by matrices built from `zoomScale`,
 * `mPosX`/`mPosY` and `bFlipped`. `Open` gets the handle and allocates the frame bitmap, drawing
 * bitmap and direct pixel buffer; `setOpenImage` then attaches them, loads saved drawings and
 * pulls the first frame. `Seek` and the step methods move the native movie, and `updateImage`
 * copies its pixels in while holding `AnalyzeActivity.semaphore2`. Touch handling builds
 * `DrawObject`s in movie-relative coordinates, recognises lines, circles and angles, and
 * pinch-zooms; pan/zoom is kept per orientation in `pz` and written with the drawings to a sibling
 * `.etc` file on `Close`.
 */
package com.v1.v1golf2.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

/**
 * Handling of movie display, pan and zoom, and drawing.
 */
public class MovieView extends FrameLayout implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	/**
	 * Index of this view in `AnalyzeActivity.movie`; the code reaches the other view with
	 * `1-ordinal`, so it is 0 or 1, and `onLayout` shifts the label by it.
	 */
	public int ordinal = 0;
	/**
	 * Cap on stored drawings: `ACTION_UP` adds a new object only while the list holds fewer than
	 * 30.
	 */
	private int maxDraw = 30;
	TextView viewDigits;
	private ImageView viewImage;// the bitmap from the movie
	View viewFlash;
	private ImageView viewDraw; // the bitmap from drawing
	/**
	 * Frame pixels, W×H ARGB_8888, refilled from `bitmapBuffer` by `updateImage`; drawn through
	 * `matrixImage`.
	 */
	private Bitmap bitmapImage;
	/**
	 * Last bitmap built by `compositeBitmap` when `fetchImage` runs.
	 */
	Bitmap castImage;
	/**
	 * Drawing layer in movie pixels, same size as the frame; cleared and repainted by
	 * `drawAllObjects`.
	 */
	private Bitmap bitmapDraw;
	/**
	 * Direct buffer of W*H*4 bytes that the native side fills with one int per pixel.
	 */
	private ByteBuffer bitmapBuffer;
	public RectF msize; // the movie size
	public RectF fsize; // the frame layout size
	/**
	 * Same size as `fsize` but at the origin, so it can be tested against view-relative touch
	 * coordinates to see if a finger is on this view.
	 */
	public RectF crect;
	/**
	 * Maps `bitmapDraw` to the screen: scale by `zoomScale` and shift by the pan, with an extra
	 * shift of one movie width when mirrored.
	 */
	private Matrix matrixDraw;
	/**
	 * Maps `bitmapImage` to the screen; uses a negative x scale when mirrored.
	 */
	private Matrix matrixImage;
	private int W, H; // movie size
	private Context myContext;
	/**
	 * Saved view for one orientation: `zoom` is movie width divided by visible width in movie
	 * pixels, and `pan` is the movie point at the screen centre. Neither depends on screen size,
	 * so they can be restored after a rotation.
	 */
	public class myPanZoom {
		public boolean bValid = false;
		public boolean bFlipped = false;
		public float zoom = 1.0f;
		public PointF pan = new PointF();
	}
	/**
	 * Slot 1 is used when the layout is taller than wide, slot 0 otherwise.
	 */
	public myPanZoom pz[];
	public int pzselect;
	/**
	 * Screen pixels per movie pixel; kept between `minzoom` and three times `minzoom` by the pinch
	 * code.
	 */
	private float zoomScale = 1.0f;// the current zoom
	/**
	 * Native movie handle; 0 means nothing is open, and every native call is skipped in that case.
	 */
	public int block = 0; // the enfor movie block
	/**
	 * Screen x = `zoomScale` * (movie x + `mPosX`), so a negative value means the movie is shifted
	 * left.
	 */
	private float mPosX; // the current x and y offsets, in movie pixels (not screen)
	private float mPosY;
	/**
	 * Movie length from the native side; trim seeks divide a time by it and multiply by 1000 to
	 * get the `Seek` argument.
	 */
	float duration;
	/**
	 * Zoom at which the whole movie just fits the layout; computed in `dolayout`.
	 */
	float minzoom;
	/**
	 * Spacing between the first two key frame times, rounded to two decimals; 0.1 for `.wmv` files
	 * and 0 when fewer than two times are known.
	 */
	double keyFrame;
	/**
	 * Set by `dolayout` to a fraction of the layout height that depends on movie and screen
	 * orientation.
	 */
	float yoffset;
	/**
	 * Time the second finger went down; an `ACTION_UP` within 300 ms of it in overlay mode counts
	 * as a two-finger tap.
	 */
	long startTime = 0L;
	long startCastTime = 0L;
	/**
	 * Becomes true on the first `dolayout`; until then no cast refresh is triggered from this
	 * view.
	 */
	boolean castReady = false;
	/**
	 * True when the movie is mirrored horizontally; stored normalized x values and both matrices
	 * depend on it.
	 */
	private boolean bFlipped;
	/**
	 * Finger distance at the second finger's touch divided by `zoomScale`. Dividing a later
	 * distance by it gives the new zoom directly: at zoom 2 with fingers 200 px apart it is 100,
	 * and spreading to 300 px gives zoom 3 before clamping.
	 */
	private float mLastScaleDistance;
	/**
	 * Static, so it is shared by both views; true while one gesture spans both movies, which
	 * suppresses pinch and two-finger drawing.
	 */
	private static boolean bTwoMovieTouch = false;
	String moviePath;
	private static boolean DEBUG_CAST = false;
	static boolean DEBUG_CAST_COMPARE = true;
	
	/**
	 * Object being drawn or moved; it is not in `drawObjects` while active but is still painted by
	 * `drawAllObjects`.
	 */
	private DrawObject drawObject;
	/**
	 * Committed drawings with points stored as fractions of the movie size.
	 */
	private ArrayList <DrawObject> drawObjects;
	/**
	 * Shared paint; `drawWithObject` changes its style, colour and text size on each call and
	 * restores stroke style after text.
	 */
	private Paint mPaint;
	private GestureDetector gesturedecector;
	private boolean bMovingObject;
	/**
	 * Pointer whose movement drives strokes and pans; -1 when none.
	 */
	private int mActivePointerId = -1;
	/**
	 * Second pointer of a pinch or two-point shape.
	 */
	private int mScalePointerId = -1;
	private static final int INVALID_POINTER_ID = -1;
	private PointF mLastTouch; // pixels for one pointer of a two-finger move
	private PointF mLastTouch2; // pixels for the other pointer of a two-finger move
	/**
	 * Listener for the slide-in animation: once it ends, the control bars stay visible instead of
	 * snapping back.
	 */
	private final class KeepShown implements Animation.AnimationListener {		
		@Override
		public void onAnimationEnd(Animation animation) {
			if(AnalyzeActivity.controls != null)
				AnalyzeActivity.controls.setVisibility(VISIBLE);
			if(AnalyzeActivity.controls2 != null)
				AnalyzeActivity.controls2.setVisibility(VISIBLE);
			if (AnalyzeActivity.controls3 != null)
				AnalyzeActivity.controls3.setVisibility(VISIBLE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {

		}
		@Override
		public void onAnimationStart(Animation animation) {

		}
	}
	/**
	 * Listener for the fade-in of the tools, menu and menu text: once it ends, they stay visible.
	 */
	private final class KeepShown2 implements Animation.AnimationListener {		
		@Override
		public void onAnimationEnd(Animation animation) {
			if(AnalyzeActivity.mTools != null)
				AnalyzeActivity.mTools.setVisibility(VISIBLE);
			if(AnalyzeActivity.mMenu != null)
				AnalyzeActivity.mMenu.setVisibility(VISIBLE);
			if(AnalyzeActivity.mMenuText != null)
				AnalyzeActivity.mMenuText.setVisibility(VISIBLE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {

		}
		@Override
		public void onAnimationStart(Animation animation) {

		}
	}
	
	/**
	 * Builds the view from `R.layout.movie_view`, which must hold the image, draw, digits and
	 * flash children. The label alignment is fixed here from the trim mode, so it does not follow
	 * later trim mode changes.
	 */
	public MovieView(Context context) {
		super(context);
		myContext = context;
		tempofactor=1;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
        
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(1.5f);
		// Two pan/zoom slots exist from the start, so `loadDraw`, `dolayout` and `setMyPZ` can
		// index 0 and 1 without creating them.
		pz = new myPanZoom[2];
		pz[0] = new myPanZoom();
		pz[1] = new myPanZoom();
		matrixDraw = new Matrix();
		matrixImage = new Matrix();
		drawObjects = new ArrayList<DrawObject>();
		View ctop = View.inflate(context, R.layout.movie_view, null);
		addView(ctop);
		viewDraw = (ImageView) findViewById(R.id.viewDraw);
		viewImage = (ImageView) findViewById(R.id.viewImage);
		viewDigits = (TextView) findViewById(R.id.viewDigits);
		viewFlash = (View) findViewById(R.id.viewFlash);
		if(AnalyzeActivity.nTrimMode == 1)
			viewDigits.setGravity(Gravity.RIGHT);
		else
			viewDigits.setGravity(Gravity.CENTER);
		// Every touch event is passed to this detector first, which calls back into `onDoubleTap`
		// and `onSingleTapConfirmed`.
		gesturedecector = new GestureDetector(context, this);
	}
	
	/**
	 * True while the label starts with the `MovieView1` text; `ACTION_UP` uses the same test to
	 * decide which trim end the tap sets.
	 */
	public boolean getTrimmerPointType(){

		return viewDigits.getText().toString().contains(myContext.getString(R.string.MovieView1));
	}
	
	/**
	 * Last position from the native side; the trim checks in `ACTION_UP` read it, so it reflects
	 * the most recent `updatePosition` call.
	 */
	float position;

	/**
	 * In trim mode the label keeps its current header, either `MovieView1` or `MovieView2`, and
	 * `starter` forces `MovieView1`; start and end lines are added only when set. Otherwise the
	 * position is shown with two decimals in six columns, e.g. 3.5 shows as "  3.50". A negative
	 * position leaves the label unchanged.
	 */
	public void updatePosition(boolean starter) {
		if (block!=0) {
			position = AnalyzeActivity.getPosition(block);
			if (position >= 0) {
				if(AnalyzeActivity.nTrimMode == 1){
					if(!viewDigits.getText().toString().contains(myContext.getString(R.string.MovieView1)) && !starter)
					{
						CharSequence pos = myContext.getString(R.string.MovieView2);
						if(AnalyzeActivity.trimStartPos != null)
							pos = pos + "\n" + myContext.getString(R.string.start_position) + String.format("%6.02f", AnalyzeActivity.trimStartPos);
						if(AnalyzeActivity.trimEndPos != null)
							pos = pos + "\n" + myContext.getString(R.string.end_position) + String.format("%6.02f", AnalyzeActivity.trimEndPos);
						viewDigits.setText(pos);
					}
					else
					{
						CharSequence pos = myContext.getString(R.string.MovieView1);
						if(AnalyzeActivity.trimStartPos != null)
							pos = pos + "\n" + myContext.getString(R.string.start_position) + String.format("%6.02f", AnalyzeActivity.trimStartPos);
						if(AnalyzeActivity.trimEndPos != null)
							pos = pos + "\n" + myContext.getString(R.string.end_position) + String.format("%6.02f", AnalyzeActivity.trimEndPos);
						
						viewDigits.setText(pos);
					}
					
				}
				else
					viewDigits.setText(String.format("%6.02f", position));
			}
		}
	}

	private static final String LIB_ART = "libart.so";
	private static final String LIB_ART_D = "libartd.so";
	private static final String LIB_DALVIK = "libdvm.so";
	private static final String SELECT_RUNTIME_PROPERTY = "persist.sys.dalvik.vm.lib";

	/**
	 * Reads the runtime library property through reflection on `android.os.SystemProperties`.
	 * Known library names map to a label and any other value is returned as is; every reflection
	 * failure returns "Dalvik". `Close` uses the result.
	 */
	private CharSequence getCurrentRuntimeValue() {
		try {	
			Class systemProperties = Class.forName("android.os.SystemProperties");
			try {
				Method get = systemProperties.getMethod("get",
			            new Class[] { String.class, String.class });

				// If it's null, it's probably Dalvik.
		        if (get == null) {
		            return "Dalvik";
		        }

		        try {
			        // The method is static, so the receiver argument is ignored; when the property
			        // is unset the default "Dalvik" comes back and reaches the last branch.
			        String value = (String)get.invoke(systemProperties, SELECT_RUNTIME_PROPERTY,/* Assuming default is */"Dalvik");
			        
			        if (LIB_DALVIK.equals(value)) {
			            return "Dalvik";
			        } else if (LIB_ART.equals(value)) {
			            return "ART";
			        } else if (LIB_ART_D.equals(value)) {
			            return "ART debug build";
			        } else {
			        	return value;
			        }
			    } catch (IllegalArgumentException e) {
			        return "Dalvik";
			    } catch (IllegalAccessException e) {
			        return "Dalvik";
			    } catch (InvocationTargetException e) {
			        return "Dalvik";
			    }
	        } catch (NoSuchMethodException e) {
	            return "Dalvik";
	        }

	      } catch (ClassNotFoundException e) {
	        return "Dalvik";
	      }
		}

	/**
	 * Open a file as a movie.
	 * 
	 * @param path
	 * @param orient
	 */
	@SuppressLint("NewApi") public boolean Open(String path, int orient) {
		boolean success = false;

		Close(); // close anything that may have been open

		Log.d("V1", "opening " + path);			
		// The metadata duration is only parsed and logged; if reading or parsing it throws, for
		// example on a null duration string, the catch still opens the movie.
		if(android.os.Build.VERSION.SDK_INT >= 10)
		{
			//try grabbing the metadata for our file (only works on API level 10 or above)
			Log.d("V1", "in here");
			MediaMetadataRetriever retriever = null;
			try{
				retriever = new  MediaMetadataRetriever();
			    retriever.setDataSource(path);
				
			    String time =retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); 
			    //Yields the time in milliseconds
			   
			    float timeInmillisec = Float.parseFloat( time );
			    Log.d("V1", "timeInmillisec=" + timeInmillisec);
				
			    //we're dealing with seconds here
			    float java_duration = timeInmillisec/1000;
			    Log.d("V1", "java_duration=" + java_duration);
			    
				block = AnalyzeActivity.openMovie(path, orient, 0);
			}
			catch(Exception e){
				block = AnalyzeActivity.openMovie(path, orient, 0);
			}
			finally{
				if (retriever != null) {
					try { retriever.release(); } catch (Exception e) { }
				}
			}
			
		}//otherwise do it in the old way
		else{
			
			Log.d("V1", "in there");
			block = AnalyzeActivity.openMovie(path, orient, 0);

		}

		// With no movie, a default 320×240 `msize` is set below so layout math still has nonzero
		// sizes.
		if (block!=0) {
			// don't try keyframe detection on wmvs
			if(path.contains(".wmv")){
				keyFrame = .1;
			}
			else{
				float[] myFloatArray = AnalyzeActivity.getKeyFrameArray(block);
				if ( myFloatArray != null) {
					if (myFloatArray.length>1) {
						// The symbols force '.' as separator so `Double.valueOf` can parse the
						// text in any locale: a gap of 0.0333 formats as "0.03" and becomes 0.03.
						keyFrame = Math.abs(myFloatArray[1]-myFloatArray[0]);
						DecimalFormat newFormat = new DecimalFormat("#.##");
						DecimalFormatSymbols dfs = new DecimalFormatSymbols();
						dfs.setDecimalSeparator('.');
						newFormat.setDecimalFormatSymbols(dfs);
						keyFrame = Double.valueOf(newFormat.format(keyFrame));
					} else { 
						keyFrame = 0;
					}
				} else keyFrame = 0;
			}
			moviePath = path;
			duration = AnalyzeActivity.getDuration(block);
			W = AnalyzeActivity.getMovieWidth(block);
			H = AnalyzeActivity.getMovieHeight(block);
			// say the movie is 0,0 to W,H
			msize = new RectF(0, 0, W, H);
			try {
				// Two W×H ARGB bitmaps and a buffer of the same size follow; a 1280×720 movie
				// needs 3,686,400 bytes for each of the three.
				System.gc();
				bitmapImage = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
				bitmapDraw = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
				
				System.getProperty("java.vm.version").compareTo("2.0.0");
				
				// Direct allocation gives the native side a fixed memory block to write pixels
				// into; `Close` may hand it to `freeNativeBuffer`.
				bitmapBuffer = ByteBuffer.allocateDirect(W * H * 4);
				
				success = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			} catch (OutOfMemoryError oome) 
			{	
				oome.printStackTrace();
			}
		}
		else
		{
			// a default msize just so we have something
			msize = new RectF(0, 0, 320, 240);
		}
		
		return success;
	} 
	
	/**
	 * Set the open bitmaps
	 */
	public void setOpenImage(boolean threaded) {
		try {
			viewImage.setImageBitmap(bitmapImage);
			viewDraw.setImageBitmap(bitmapDraw);
			viewDraw.setScaleType(ImageView.ScaleType.MATRIX);
			viewImage.setScaleType(ImageView.ScaleType.MATRIX);
			loadDraw();
			drawAllObjects();
			updateImage(threaded); // gonna load at least the first frame
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return the bitmapImage (or a copy of it)
	 */
	public Bitmap getBitmapImage() {
		Log.d("V1", "getting bitmap image");
		if (bitmapImage==null || bitmapImage.isRecycled())
			return null;
		else
			return bitmapImage.copy(bitmapImage.getConfig(), true);
	}
	
	
	
	/**
	 * Grab an updated image from the movie.
	 */
	public void updateImage(boolean threaded) {
		// acquire the bitmap pixel data
		AnalyzeActivity.semaphore2.acquireUninterruptibly();
		if (block != 0) { 
			if(bitmapBuffer!=null){
				// `asIntBuffer` makes a fresh view at position 0 each time, so both the native
				// write and the copy start at the first pixel.
				AnalyzeActivity.getBitmapBuffer(block, bitmapBuffer.asIntBuffer(), (byte)0);
				if (bitmapImage!=null && !bitmapImage.isRecycled()) {
					bitmapImage.copyPixelsFromBuffer(bitmapBuffer.asIntBuffer());
					
					 if (Build.VERSION.SDK_INT >= 11 && isHardwareAccelerated())
					 {
						 try
						 {
							Canvas canvas = new Canvas(bitmapImage);
							Path path = new Path();
							
							canvas.drawPath(path, mPaint);
						 }
						 catch (Exception e)
						 {
							 
						 }
					 }
				}
			}
			// With `threaded` true the label update and redraw are skipped, since both touch
			// views.
			if (!threaded) {
				updatePosition(false);
				invalidate();
			}
			 
			if (bitmapImage!=null && !bitmapImage.isRecycled())
			{
				bitmapImage.copyPixelsFromBuffer(bitmapBuffer.asIntBuffer());
				if (AnalyzeActivity.mAnalyzerCastManager != null){
					if (AnalyzeActivity.mAnalyzerCastManager.isConnected() && castReady){
						if(DEBUG_CAST)
							Log.d("V1", block+"/updateimage calling composite");
						if(startCastTime==0){
							startCastTime = System.currentTimeMillis();
						}
						else{					
							long holder = System.currentTimeMillis();
							startCastTime = holder - startCastTime;
							
							startCastTime = holder;
						}
					}
				
				}
			}
		}
		AnalyzeActivity.semaphore2.release();
	}

	/**
	 * Stacks `c` above `s` in a bitmap as wide as the wider one and as tall as both: 640×480 over
	 * 320×240 gives 640×720 with `s` drawn at y=480.
	 */
	public static Bitmap combineImages(Bitmap c, Bitmap s) { 
		    Bitmap cs = null; 

		    int width, height = 0; 

		   if(c.getWidth() > s.getWidth()) { 
		     width = c.getWidth(); 
		     height = c.getHeight() + s.getHeight(); 
		   } else { 
		     width = s.getWidth(); 
		     height = c.getHeight() + s.getHeight(); 
		   } 

		   cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 

		   Canvas comboImage = new Canvas(cs); 

		   comboImage.drawBitmap(c, 0f, 0f, null); 
		   comboImage.drawBitmap(s, 0f, c.getHeight(), null); 

		    return cs; 
	} 
	
	/**
	 * Keeps the aspect ratio: with `landscapeFlag` false the width becomes the target, otherwise
	 * the height does. 1280×720 scaled to width 640 gives 640×360, using integer division.
	 */
	public static Bitmap scaleBitmap (Bitmap myBitmap, int otherbitmapdimension)
	{

		    int inWidth = myBitmap.getWidth();
		    int inHeight = myBitmap.getHeight();
		    int outWidth;
		    int outHeight;
		    
		    if(!AnalyzeActivity.landscapeFlag)
		    {
			    outWidth = otherbitmapdimension;
			    outHeight = (inHeight * otherbitmapdimension) / inWidth; 
		    }
		    else
		    {
			    outHeight = otherbitmapdimension;
			    outWidth = (inWidth * otherbitmapdimension) / inHeight; 
		    }
		    
		    
		    Bitmap scaledBitmapDraw = Bitmap.createScaledBitmap(myBitmap, outWidth, outHeight, false);
		    return scaledBitmapDraw;
	}

	/**
	 * Joins two frames side by side when `landscapeFlag` is set, otherwise one above the other.
	 * The bigger one is first scaled so the shared edge matches; equal edges skip scaling. The
	 * debug logs read `AnalyzeActivity.movie[0]` and `[1]` and their frame bitmaps, so both must
	 * exist when this runs.
	 */
	public Bitmap compareComposites (Bitmap bmp0, Bitmap bmp1)
	{
		Bitmap scaledBitmap = null;
		int nonscaledIndex = -1;
		
		if(DEBUG_CAST_COMPARE)
			Log.d("V1", "AnalyzeActivity.movie[0].bitmapImage.getWidth()=" + AnalyzeActivity.movie[0].bitmapImage.getWidth());
		if(DEBUG_CAST_COMPARE)
			Log.d("V1", "AnalyzeActivity.movie[1].bitmapImage.getWidth()=" + AnalyzeActivity.movie[1].bitmapImage.getWidth());
		
		if(DEBUG_CAST_COMPARE)
			Log.d("V1", "AnalyzeActivity.movie[0].bitmapImage.getHeight()=" + AnalyzeActivity.movie[0].bitmapImage.getHeight());
		if(DEBUG_CAST_COMPARE)
			Log.d("V1", "AnalyzeActivity.movie[1].bitmapImage.getHeight()=" + AnalyzeActivity.movie[1].bitmapImage.getHeight());
		
		// Example in landscape: `bmp0` 1280×720 and `bmp1` 1920×1080 scale `bmp1` to 1280×720, so
		// `nonscaledIndex` is 0 and the result is 2560×720.
		if(AnalyzeActivity.landscapeFlag)
		{
			if(bmp0.getHeight() > bmp1.getHeight())
			{
				scaledBitmap = scaleBitmap(bmp0, bmp1.getHeight());
				nonscaledIndex = 1;
			}
			else if (bmp1.getHeight() > bmp0.getHeight())
			{
				scaledBitmap = scaleBitmap(bmp1, bmp0.getHeight());
				nonscaledIndex = 0;
			}
		}
		else
		{
			if(bmp0.getWidth() > bmp1.getWidth())
			{
				scaledBitmap = scaleBitmap(bmp0, bmp1.getWidth());
				nonscaledIndex = 1;
			}
			else if (bmp1.getWidth() > bmp0.getWidth())
			{
				scaledBitmap = scaleBitmap(bmp1, bmp0.getWidth());
				nonscaledIndex = 0;
			}
		}
		
		Bitmap bmOverlay = null;
		// `nonscaledIndex` names the input kept at its own size; -1 means both already matched.
		if(nonscaledIndex >= 0)
		{
			if(AnalyzeActivity.landscapeFlag)
			{
				if(nonscaledIndex==0)
					bmOverlay =  Bitmap.createBitmap(scaledBitmap.getWidth() + bmp0.getWidth(), scaledBitmap.getHeight(), scaledBitmap.getConfig());
				else
					bmOverlay =  Bitmap.createBitmap(scaledBitmap.getWidth() + bmp1.getWidth(), scaledBitmap.getHeight(), scaledBitmap.getConfig());
				Canvas canvas = new Canvas(bmOverlay);

				if(nonscaledIndex==0)//already adjusted to the other
				{
					canvas.drawBitmap(bmp0, 0,0, null);
					canvas.drawBitmap(scaledBitmap, bmp0.getWidth(), 0, null);
				}
				else
				{
					canvas.drawBitmap(scaledBitmap, 0,0, null);
					canvas.drawBitmap(bmp1, scaledBitmap.getWidth(),0,null);
				}
			}
			else
			{
				if(nonscaledIndex==0)
					bmOverlay =  Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight() + bmp0.getHeight(), scaledBitmap.getConfig());
				else
					bmOverlay =  Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight() + bmp1.getHeight(), scaledBitmap.getConfig());
				Canvas canvas = new Canvas(bmOverlay);

				if(nonscaledIndex==0)//already adjusted to the other
				{
					canvas.drawBitmap(bmp0, 0,0, null);
					canvas.drawBitmap(scaledBitmap, 0, bmp0.getHeight(), null);
				}
				else
				{
					canvas.drawBitmap(scaledBitmap, 0,0, null);
					canvas.drawBitmap(bmp1, 0, scaledBitmap.getHeight(),null);
				}
			}
		}
		else
		{
			// Equal sizes: both are drawn unscaled and the new bitmap takes `bmp0`'s config.
			if(AnalyzeActivity.landscapeFlag)
			{
				bmOverlay =  Bitmap.createBitmap(bmp0.getWidth() + bmp1.getWidth(), bmp0.getHeight(), bmp0.getConfig());
				Canvas canvas = new Canvas(bmOverlay);
				canvas.drawBitmap(bmp0, 0, 0, null);
				canvas.drawBitmap(bmp1, bmp0.getWidth(), 0, null);
			}
			else
			{
				bmOverlay =  Bitmap.createBitmap(bmp0.getWidth(), bmp0.getHeight() + bmp1.getHeight(), bmp0.getConfig());
				Canvas canvas = new Canvas(bmOverlay);
				canvas.drawBitmap(bmp0, 0, 0, null);
				canvas.drawBitmap(bmp1, 0, bmp0.getHeight(), null);
			}
		}

		return bmOverlay;
	}

	float tempofactor;

	/**
	 * Refreshes `castImage`. Only in overlay mode does it fill `topLeft` and `bottomRight` with
	 * the movie's screen rectangle, clamped to the layout: top-left no lower than 0, bottom-right
	 * no larger than `fsize`. In other modes those fields are not touched here.
	 */
	public OverlayCast fetchImage(){
		if(DEBUG_CAST)
			Log.d("V1", block+"/fetchimage calling composite");
		castImage = compositeBitmap();
		OverlayCast holder = new OverlayCast();
		if(AnalyzeActivity.nCompareMode == AnalyzeActivity.CompareMode.kCompareOverlay){
			float holder1 = fsize.width()/2 * (msize.width() - pz[pzselect].pan.x) / (pz[pzselect].pan.x + mPosX) + fsize.width()/2;
			// adjust for mirrored mode
			if(bFlipped)
				holder1 = holder1 - (zoomScale)*(msize.width());
			
			
			float holder2 = fsize.height()/2 * (msize.height() - pz[pzselect].pan.y) / (pz[pzselect].pan.y+ mPosY) + fsize.height()/2;

			if(holder1 > fsize.width()){
				holder1 = fsize.width();
			}
			if(holder2 > fsize.height()){
				holder2 = fsize.height();
			}				
			holder.topLeft = new float[2];
			holder.bottomRight = new float[2];
			holder.topLeft[0] = Math.max(0, (zoomScale)*(mPosX) - ((bFlipped)?((zoomScale)*(msize.width())):0));
			holder.topLeft[1] = Math.max(0, (zoomScale)*(mPosY));
			holder.bottomRight[0] = holder1;
			holder.bottomRight[1] = holder2;	
		}
		return holder;
	}

	/**
	 * Draws the frame, mirrored by a -1 x scale and a one-width shift when flipped, and the
	 * drawing layer at 1:1 in movie pixels. The drawing layer is not mirrored because its points
	 * are already mirrored by `Normal2Draw`. When the layout is known, the result is then scaled
	 * and cropped to the visible part.
	 */
	public Bitmap compositeBitmap(){
		if(DEBUG_CAST){
			Log.d("V1", block+"/zoomScale = " + zoomScale);
			Log.d("V1", block+"/minzoom = " + minzoom);
		}
		
		// Zoom relative to the fit zoom: `minzoom` 0.5 and `zoomScale` 1 give 2, so a 1280×720
		// composite grows to 2560×1440 before cropping.
		float myZoom = zoomScale/minzoom;
		Matrix m = new Matrix();
		if(bFlipped)
		{
			m.setScale(-1, 1);
			m.postTranslate(bitmapImage.getWidth(), 0);
		}
		
		Bitmap bmOverlay = Bitmap.createBitmap(bitmapImage.getWidth(), bitmapImage.getHeight(), bitmapImage.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bitmapImage, m, null);
		canvas.drawBitmap(bitmapDraw, 0, 0, null);
		//crop composited bitmap to filled screen
		if(fsize != null){
			Matrix n = new Matrix();
			n.setScale(myZoom, myZoom);
			Bitmap zoomedTemp = Bitmap.createBitmap(bmOverlay, 0, 0, bmOverlay.getWidth(), bmOverlay.getHeight(), n, true);
			// The unscaled composite is recycled once the scaled copy exists; the returned bitmap
			// is new and belongs to the caller.
			bmOverlay.recycle();
			if(DEBUG_CAST){
				Log.d("V1", block+"/zoomed image width = " + zoomedTemp.getWidth());
				Log.d("V1", block+"/zoomed image height = " + zoomedTemp.getHeight());
				Log.d("V1", block+"/myZoom = " + myZoom);
				Log.d("V1", block+"/mPosX = " + mPosX);
				Log.d("V1", block+"/pz[pzselect].pan.x = " + pz[pzselect].pan.x);
				Log.d("V1", block+"/mPosY = " + mPosY);
				Log.d("V1", block+"/pz[pzselect].pan.y = " + pz[pzselect].pan.y);
				Log.d("V1", block+"/centerXholder = " + Math.abs(pz[pzselect].pan.x*myZoom));
			}
			float myPanX = (pz[pzselect].pan.x==0)?0:pz[pzselect].pan.x;
			float myPanY = (pz[pzselect].pan.y==0)?0:pz[pzselect].pan.y;
			if(DEBUG_CAST){
				Log.d("V1", block+"/myPanX = " + myPanX);
				Log.d("V1", block+"/myPanY = " + myPanY);
			}
			
			float centerX = 0;
			float leftEdge = 0;
			float rightEdge = 0;
			float topEdge = 0;
			float centerY = 0;
			float bottomEdge = 0;
			
			// The crop rectangle is built from the pan offset and centre, both scaled by `myZoom`.
			// A negative `mPosX` means the movie's left part is off screen, so the crop starts
			// `|mPosX|*myZoom` in and the right edge mirrors the left around the centre.
			if(bFlipped){
				if(mPosX/2 > Math.abs(myPanX)){//moved left
					centerX = Math.abs(myPanX*myZoom);
					rightEdge = zoomedTemp.getWidth();
					centerX = rightEdge - centerX;
					leftEdge = rightEdge - Math.abs(mPosX)*myZoom;
				}
				else{//moved right
					centerX = zoomedTemp.getWidth() - Math.abs(myPanX*myZoom);
					leftEdge = zoomedTemp.getWidth() - Math.abs(mPosX)*myZoom;
					rightEdge = (centerX - leftEdge)+centerX;
				}
			}
			else{
				if(mPosX < 0){//moved left	
					leftEdge = Math.abs(mPosX)*myZoom;
					centerX = myPanX*myZoom;
					rightEdge = (centerX - leftEdge)+centerX;
				}
				else{//moved right
					leftEdge = 0;
					centerX = myPanX*myZoom;
					rightEdge = (mPosX*myZoom + centerX) + centerX;
				}
			}

			if(mPosY < 0){
				topEdge = Math.abs(mPosY)*myZoom;
				centerY = myPanY*myZoom;
				bottomEdge = (centerY - topEdge)+centerY;
			}
			else{
				topEdge = 0;
				centerY = myPanY*myZoom;
				bottomEdge = (mPosY*myZoom + centerY) + centerY;
			}

			//failsafe
			if(leftEdge > rightEdge){
				float holder = leftEdge;
				leftEdge = rightEdge;
				rightEdge = holder;
			}
			if(topEdge < 0)
				topEdge = 0;
			if(leftEdge < 0)
				leftEdge = 0;
			if(rightEdge > zoomedTemp.getWidth())
				rightEdge = zoomedTemp.getWidth();
			if(bottomEdge > zoomedTemp.getHeight())
				bottomEdge = zoomedTemp.getHeight();
			
			if(DEBUG_CAST){
				Log.d("V1", block+"/leftEdge = " + leftEdge);
				Log.d("V1", block+"/centerX = " + centerX);
				Log.d("V1", block+"/rightEdge = " + rightEdge);
				Log.d("V1", block+"/topEdge = " + topEdge);
				Log.d("V1", block+"/centerY = " + centerY);
				Log.d("V1", block+"/bottomEdge = " + bottomEdge);
			}
			
			Bitmap zoomed = Bitmap.createBitmap(zoomedTemp, (int)leftEdge, (int)topEdge, (int)(rightEdge-leftEdge), (int)(bottomEdge-topEdge));
			if(zoomedTemp != null)
				zoomedTemp.recycle();
			return zoomed;
		}
		else
			return bmOverlay;
	}
	
	/**
	 * Draws on a copy and never changes `source`; a null config falls back to ARGB_8888. The text
	 * is white with a black shadow at 14 density units, centred horizontally with its baseline at
	 * twice the text height; density 2 gives 28 px text.
	 */
	public Bitmap drawTextToBitmap(Context gContext,Bitmap source, String gText) {

		Resources resources = gContext.getResources();
		float scale = resources.getDisplayMetrics().density;
		
		Bitmap bitmap = source;

		android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();

		if(bitmapConfig == null) {
		  bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
		}

		bitmap = bitmap.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);

		paint.setTextSize((int) (14 * scale));

		paint.setShadowLayer(2f, 0f, 2f, Color.BLACK);

		Rect bounds = new Rect();
		paint.getTextBounds(gText, 0, gText.length(), bounds);

		int x = (bitmap.getWidth() - bounds.width())/2;
		int y = bounds.height()*2;

		canvas.drawText(gText, x, y, paint);

		return bitmap;
	}
	
	/**
	 * Close the enfor movie.
	 */
	public void Close()
	{
		if (block != 0) {
			try { 
				saveDraw();
			} catch (Exception e) {
				
			}
			if (bitmapImage!=null) { bitmapImage = null; }
			if (castImage!=null) { castImage = null; }
			if (bitmapDraw!=null) { bitmapDraw = null; }
			
			if(bitmapBuffer!=null){
				// Compares version strings as text: "1.6.0" sorts before "2.0.0" and "2.1.0" after
				// it. The buffer is passed to `freeNativeBuffer` only when that comparison is
				// negative and the runtime label lacks "ART".
				int artChecker_Result = System.getProperty("java.vm.version").compareTo("2.0.0");
				
				if(!getCurrentRuntimeValue().toString().contains("ART") && artChecker_Result < 0){
					try {
						Log.d("V1", "free native buffer");
						AnalyzeActivity.freeNativeBuffer(bitmapBuffer);
					} catch (Exception e) {
						
					}
				}
				bitmapBuffer = null;
			}
			
			Log.d("V1", "Close movie");
			AnalyzeActivity.closeMovie(block);
			block = 0;
			System.gc();
		} 
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		viewDigits.setWidth(w);

		viewImage.setMinimumWidth(w);
		viewImage.setMinimumHeight(h);
		viewDraw.setMinimumWidth(w);
		viewDraw.setMinimumHeight(h);
		viewFlash.setMinimumWidth(w);
		viewFlash.setMinimumHeight(h);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(w, h);

		viewFlash.measure(widthMeasureSpec, heightMeasureSpec);
		viewDraw.measure(widthMeasureSpec, heightMeasureSpec);
		viewImage.measure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left;
		int h = bottom - top;
		super.onLayout(changed, left, top, right, bottom);
		if (AnalyzeActivity.nCompareMode == AnalyzeActivity.CompareMode.kCompareOverlay) {
			// freeze the digits
			int dig_dx = 0;
			if (ordinal>0)
				dig_dx = 50;
			else 
				dig_dx = -50;
			viewDigits.layout(dig_dx+0, 0, dig_dx+w, h);
		} else
			viewDigits.layout(0, 0, w, h);
		if (changed) {
			dolayout(left,top,right,bottom);
		} 
	}

	@SuppressWarnings("deprecation")
	void dolayout(int left, int top, int right, int bottom) {
		// when the screen mode changes this needs to be reset
		fsize = new RectF(left, top, right, bottom);

		Log.d("V1", "left="+left+" right="+right+" top="+top+" bottom="+bottom);

		if (fsize!=null && msize!=null) {
			crect = new RectF(fsize);
			crect.offsetTo(0, 0);

			// make sure it fits
			minzoom = fsize.width() / msize.width();
			if ((msize.height()*minzoom)>fsize.height()) {
				minzoom = fsize.height() / msize.height();
			}

			Log.d("V1", "left="+left+" right="+right+" top="+top+" bottom="+bottom);
			Log.d("V1", "wh="+W+"x"+H+" msize="+msize.width()+"x"+msize.height()+" fsize="+fsize.width()+"x"+fsize.height()+
					" mz="+minzoom);

			//set boolean for allowing casting control to be active
			castReady = true;

			yoffset = 0;


			// if there is a saved pz then use it
			pzselect = (fsize.width()<fsize.height()) ? 1 : 0;

			// Default zoom when no saved view exists: a landscape movie on a tall layout starts at
			// 1.85× the fit zoom, e.g. 0.84375 gives about 1.561; other cases use 1.05× or 1.80×.
			float newzoom=1.0f;
			if(msize.width() > msize.height()) //landscape movie
			{
				if(pzselect==1)
				{
					Log.d("V1", "in here 2");
					newzoom = minzoom * 1.85f; 
					yoffset = fsize.height() * .04f;
				}
				else
				{
					Log.d("V1", "in there");
					newzoom = minzoom * 1.05f;
					if(fsize.top > 0)
						yoffset = fsize.height() * .10f;
					else
						yoffset = fsize.height() * .08f;
				}
			}
			else //portrait movie
			{
				if(pzselect==0)
				{
					newzoom = minzoom * 1.80f;
					
				}
				else
				{
					newzoom = minzoom * 1.05f;
					yoffset = fsize.height() * .04f;
				}
			}
			
			// A saved view is turned back into screen terms: `zoomScale` = saved zoom × layout
			// width / movie width, and the pan is the offset that puts the saved centre point at
			// the layout centre.
			if (pz[pzselect].bValid) {
				zoomScale = pz[pzselect].zoom / msize.width() * fsize.width();
				if (zoomScale < minzoom) {
					zoomScale = minzoom;
				}
				bFlipped = pz[pzselect].bFlipped;
				mPosX = fsize.width() / zoomScale / 2 - pz[pzselect].pan.x;
				mPosY = fsize.height() / zoomScale / 2 - pz[pzselect].pan.y;
			} else {
				zoomScale = newzoom;
				if (zoomScale < minzoom) {
					zoomScale = minzoom;
				}
				bFlipped = false;
				// Centres the movie: (1080/1.561 − 1280)/2 ≈ −294, so the movie starts about 294
				// movie pixels left of the screen edge.
				mPosX = (fsize.width() / zoomScale - msize.width()) / 2;
				mPosY = (fsize.height() / zoomScale - msize.height()) / 2;
			}

			// be sure that the two orientations match up
			int otherpz = (fsize.width()<fsize.height()) ? 0 : 1;
			if (pz[otherpz]!=null) {
				if (pz[otherpz].bValid && pz[otherpz].bFlipped!=bFlipped) {
					Flip();
				}
			}

			try {
				// The mirrored image spans zoomScale*(mPosX−W) to zoomScale*mPosX on screen. The
				// draw matrix adds the same −zoomScale*W shift without mirroring, so both layers
				// cover the same area.
				matrixDraw.reset();
				matrixDraw.postScale(zoomScale, zoomScale);
				matrixDraw.postTranslate( 
						zoomScale*mPosX + ((bFlipped) ? (-zoomScale*(msize.width())) : 0),
						zoomScale*mPosY 
						);

				matrixImage.reset();
				matrixImage.postScale( (bFlipped) ? (-zoomScale) : zoomScale, zoomScale );
				matrixImage.postTranslate( 
						zoomScale*mPosX,
						zoomScale*mPosY );


				Log.d("V1", "load - matrix image post translate x = " + zoomScale*mPosX);
				Log.d("V1", "load - matrix image post translate y = " + zoomScale*mPosY);

				viewDraw.setImageMatrix(matrixDraw);
				viewImage.setImageMatrix(matrixImage);
				viewFlash.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clamps the new pan and stores it in the current slot, then sets the layer alpha and
			// repaints the drawings.
			setMyPZ();
			updateAlpha();
			drawAllObjects();
		}

		if (viewFlash!=null)
			viewFlash.setVisibility(View.GONE);
	}

	/**
	 * Overlay mode stacks two movies, so each layer is drawn at alpha 128 of 255 to let both show
	 * through.
	 */
	public void updateAlpha() {
		if (AnalyzeActivity.nCompareMode == AnalyzeActivity.CompareMode.kCompareOverlay) {
			viewImage.setAlpha(128);
			viewDraw.setAlpha(128);
		} else {
			viewImage.setAlpha(255);
			viewDraw.setAlpha(255);

		}
	}


	/**
	 * Indexes 0 to 5 are opaque white, red, blue, yellow, green and black; any other index gives
	 * half-transparent white.
	 */
	public int colorFromIndex(int i) {
		int color;
		switch(i) {
		case 0: color = Color.argb(255, 255, 255, 255); break;
		case 1: color = Color.argb(255, 255, 0, 0); break;
		case 2: color = Color.argb(255, 0, 0, 255); break;
		case 3: color = Color.argb(255, 255, 255, 0); break;
		case 4: color = Color.argb(255, 0, 255, 0); break;
		case 5: color = Color.argb(255, 0, 0, 0); break;
		default: color = Color.argb(128, 255, 255, 255); break;
		}
		return color;
	}

	/**
	 * Turns movie fractions into drawing bitmap pixels, mirroring x when flipped: width 1280 and x
	 * 0.25 give 960 when flipped and 320 when not.
	 */
	PointF Normal2Draw(PointF pn) {
		float x = (bFlipped) ? (1f-pn.x) : pn.x;
		x *= msize.width();
		float y = pn.y;
		y *= msize.height();
		PointF p = new PointF(x,y);
		return p;
	}

	/**
	 * Inverse of `normalize`: movie fractions to screen pixels of this view. With zoom 1, pan 0
	 * and width 1280, fraction 0.5 maps to 640. An exception leaves (0,0).
	 */
	PointF actualize(PointF pn) {
		float x = 0, y = 0;
		try {
			x = ((bFlipped) ? -pn.x : pn.x) * msize.width() + mPosX;
			x *= zoomScale;
			y = pn.y * msize.height() + mPosY;
			y *= zoomScale;
		} catch (Exception e) {

		}
		PointF p = new PointF(x,y);
		return p;
	}

	/**
	 * Turns screen pixels into fractions of the movie size, independent of zoom and pan, so
	 * drawings stay on the same movie spot after panning, zooming or rotating. When flipped, the
	 * raw value lies between −1 and 0 and is negated.
	 */
	PointF normalize(PointF pn) {
		float x = 0, y=0;
		try {
			x = pn.x / zoomScale - mPosX;
			x = x / msize.width();
			y = pn.y / zoomScale - mPosY;
			y = y / msize.height();

		} catch (Exception e) {

		}
		if (bFlipped)
			x = -x;
		PointF p = new PointF(x,y);
		return p;
	}

	/**
	 * Handles drawing, moving, pinch-zoom and the two-movie gestures, and always returns true so
	 * the view keeps receiving the gesture.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		// The first touch after the controls were hidden slides the bars up from one own-height
		// below and fades the tools in. It then clears the flag so this happens once per hide.
		if(AnalyzeActivity.nHiddenPlay == 1)
		{
			Animation fadeIn2 = new AlphaAnimation(0, 1);
			fadeIn2.setAnimationListener(new KeepShown2());
			fadeIn2.setDuration(400);

			TranslateAnimation animate2 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			animate2.setDuration(400);
			animate2.setInterpolator(new LinearInterpolator());
			animate2.setAnimationListener(new KeepShown());

			
			if(AnalyzeActivity.controls!=null)
				AnalyzeActivity.controls.startAnimation(animate2);
			if(AnalyzeActivity.controls2!=null)
				AnalyzeActivity.controls2.startAnimation(animate2);
			if(AnalyzeActivity.controls3!=null)
				AnalyzeActivity.controls3.startAnimation(animate2);
			if(AnalyzeActivity.mTools!=null)
				AnalyzeActivity.mTools.startAnimation(fadeIn2);
			if(AnalyzeActivity.mMenu!=null)
				AnalyzeActivity.mMenu.startAnimation(fadeIn2);
			if(AnalyzeActivity.mMenuText!=null)
				AnalyzeActivity.mMenuText.startAnimation(fadeIn2);
			
			AnalyzeActivity.nHiddenPlay = 0;
		}
		// The detector sees each event first; its `onDoubleTap` fires on the second down, so
		// `doubleTap` is already set when that tap's `ACTION_UP` decides whether to store a
		// stroke.
		gesturedecector.onTouchEvent(ev);
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			setbTwoMovieTouch(false);
			mLastTouch = new PointF(ev.getX(), ev.getY());
			// Save the ID of this pointer
			mActivePointerId = ev.getPointerId(0);
			// With the arrow tool, a press within 20 drawing-bitmap pixels of an object's handle
			// lifts that object out of the list for moving; the first match in list order wins.
			// Handles come from the last repaint.
			if (AnalyzeActivity.drawTool == DrawObject.Tool.kToolArrow) {
				// check if we're dragging/moving an object
				for (int i=0; i<drawObjects.size(); i++) {
					DrawObject o = drawObjects.get(i);
					PointF p = Normal2Draw(normalize(mLastTouch));
					if (o.handle!=null) {
						PointF p2 = o.handle;
						float dist = (float)Math.sqrt(Math.pow(p.x-p2.x,2) + Math.pow(p.y-p2.y, 2));
						if (dist<20) {
							drawObject = drawObjects.remove(i);
							drawAllObjects();
							bMovingObject = true;

							break;
						}
					}
				}
			} else {
				// Any other tool starts a free stroke holding up to 256 points, beginning at the
				// touch point.
				drawObject = new DrawObject();
				drawObject.tool = DrawObject.Tool.kToolFree;
				drawObject.color = AnalyzeActivity.drawColor;
				drawObject.points = new PointF[256];
				drawObject.points[0] = normalize(mLastTouch);
				drawObject.npoints = 1;
			}
			break;
		}

		case MotionEvent.ACTION_UP: {
			if(AnalyzeActivity.nTrimMode == 1){
				// Setting the start trim point: accepted only before the end point. The label then
				// switches to the end header and the movie seeks to the end point, e.g. 2.5 s of a
				// 5 s movie gives `Seek(500)`.
				if(viewDigits.getText().toString().contains(myContext.getString(R.string.MovieView1)))
				{
					if(position < AnalyzeActivity.trimEndPos)
					{
						CharSequence pos = myContext.getString(R.string.MovieView2) + "\n" + myContext.getString(R.string.start_position) + String.format("%6.02f", AnalyzeActivity.trimStartPos);
						pos = pos + "\n" + myContext.getString(R.string.end_position) + String.format("%6.02f", AnalyzeActivity.trimEndPos);
						viewDigits.setText(pos);
						Seek((new Float((AnalyzeActivity.trimEndPos/duration*1000)).intValue()), false);
						AnalyzeActivity.updateSeekBar(-1);
					}
					else 
						Toast.makeText(getContext(), myContext.getString(R.string.start_end), Toast.LENGTH_SHORT).show();
					
				}
				else
				{
					// Setting the end point: accepted when past the start point or at position 0.
					// The movie then seeks back to the start point.
					if(position > AnalyzeActivity.trimStartPos || position == 0)
					{
						CharSequence pos = myContext.getString(R.string.MovieView1) + "\n" + myContext.getString(R.string.start_position) + String.format("%6.02f", AnalyzeActivity.trimStartPos);
						pos = pos + "\n" + myContext.getString(R.string.end_position) + String.format("%6.02f", AnalyzeActivity.trimEndPos);
						viewDigits.setText(pos);
						Seek((new Float((AnalyzeActivity.trimStartPos/duration*1000)).intValue()), false);
						AnalyzeActivity.updateSeekBar(-1);
					}
					else
					Toast.makeText(getContext(), myContext.getString(R.string.end_start), Toast.LENGTH_SHORT).show();
				}
				
			}

			
			// A quick two-finger tap in overlay mode drops the most recent stored object, links
			// both movies, shows both labels in bold and flashes both views.
			if(startTime != 0 && AnalyzeActivity.nCompareMode == AnalyzeActivity.CompareMode.kCompareOverlay){
				if(System.currentTimeMillis() - startTime < 300){
					undo();
					setbTwoMovieTouch(true);
					//FLASH THE OTHER MOVIE
					AnalyzeActivity.movie[1-ordinal].Flash();
					//CONTROL BOTH MOVIES
					AnalyzeActivity.setMovieControl(2);
					//SET BOTH FILE LABELS TO BOLD FACE
					AnalyzeActivity.movie[1-ordinal].viewDigits.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					AnalyzeActivity.movie[ordinal].viewDigits.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
					Flash();
					startTime = 0;
				}
			}
		}
		// `ACTION_UP` has no break, so a final finger release also runs this stroke-finishing
		// code, with the pointer-up branch at the end choosing what to reset.
		case MotionEvent.ACTION_POINTER_UP: {
			// Cleared here and set only if this release stores an object, so the tap callbacks
			// undo only what this release added.
			drewObject = false;
			if (drawObject!=null && drawObject.tool==DrawObject.Tool.kToolFree) {
				// is it long enough and what is its shape?
				if (drawObject.npoints>3) {
					PointF p1 = actualize(drawObject.points[0]);
					PointF p2 = actualize(drawObject.points[drawObject.npoints-1]);
					float d = (float) Math.sqrt(Math.pow(p1.x-p2.x, 2) + Math.pow(p1.y-p2.y, 2));
					int i;
					if (d>100) {
						// linear?
						int n = drawObject.npoints;
						float sumx=0, sumy=0, sumxy=0, sumx2=0, sumy2=0;
						for (i=0; i<drawObject.npoints; i++) {
							PointF p = actualize(drawObject.points[i]);
							sumx += p.x;
							sumy += p.y;
							sumxy += p.x * p.y;
							sumx2 += Math.pow(p.x, 2);
							sumy2 += Math.pow(p.y, 2);
						}

						// Least-squares fit y = m·x + b over the screen points, with `r` the
						// correlation magnitude.
						float num = n*sumxy - sumx*sumy;
						float den = n*sumx2 - (float)Math.pow(sumx, 2);
						float m = num / den;
						float b = (sumy - m*sumx)/n;
						float r = (float)Math.abs(num / (Math.sqrt(den) * Math.sqrt(n*sumy2 - Math.pow(sumy, 2))));
						// check all points to see if they're a linear fit
						for (i=0; i<drawObject.npoints; i++) {
							PointF p = actualize(drawObject.points[i]);
							// Xb*X + Yb*Y + C = 0
							float Xb = -m;
							float Yb = 1.0f;
							float C = -b;
							// distance between line and point
							float d2 = (float)Math.abs(Xb * p.x + Yb * p.y + C) / (float)Math.sqrt(Math.pow(Xb,2)+Math.pow(Yb,2));
							if (d2>15) break; // this point is too far off the line
						}
						// A line is kept when `r` exceeds 0.99 or no point lies more than 15 px
						// off the fit. Each end is then projected perpendicularly onto it: for m =
						// 1, b = 0 and an end at (10,0), j = −1 and k = 10, giving (5,5).
						if (r>.99 || i>=drawObject.npoints) {
							// bend it into a line
							// project p1 onto the line
							float j = -(1.0f/m);
							float k = p1.y - j*p1.x;
							p1.x = (k - b) / (m - j);
							p1.y = j*p1.x+k;
							// project p2 onto the line
							k = p2.y - j*p2.x;
							p2.x = (k - b) / (m - j);
							p2.y = j*p2.x+k;

							drawObject.tool = DrawObject.Tool.kToolLine;
							drawObject.npoints = 2;
							drawObject.points[0] = normalize(p1);
							drawObject.points[1] = normalize(p2);

						}
					} else {
						// Short strokes are tested as circles: centre at the bounding box middle
						// and radius the mean half-extent. A 200×180 box gives r = 95; the
						// half-extents differ by 10, under r/3, and every point must lie within
						// 30% of r from the centre.
						float minx=10000000;
						float miny=10000000;
						float maxx=-10000000;
						float maxy=-1000000;
						for (i=0; i<drawObject.npoints; i++) {
							PointF p = actualize(drawObject.points[i]);
							if (p.x<minx) minx = p.x;
							if (p.y<miny) miny = p.y;
							if (p.x>maxx) maxx = p.x;
							if (p.y>maxy) maxy = p.y;
						}
						float cx = minx + (maxx-minx)/2;
						float cy = miny + (maxy-miny)/2;
						float r = ((maxx-minx) + (maxy-miny))/4;
						if (r>10 && Math.abs((maxx-minx)/2-(maxy-miny)/2)<(r/3)) {
							for (i=0; i<drawObject.npoints; i++) {
								PointF p = actualize(drawObject.points[i]);
								float d2 = (float)Math.sqrt(Math.pow(p.x-cx,2)+Math.pow(p.y-cy, 2));
								if (Math.abs(1-d2/r)>.3)
									break;
							}
							if (i>=drawObject.npoints) {
								drawObject.tool = DrawObject.Tool.kToolCircle;
								drawObject.npoints = 2;
								// A circle is stored as the top and bottom of its vertical
								// diameter, which `drawWithObject` reads as diameter ends.
								drawObject.points[0] = normalize(new PointF(cx, cy-r));
								drawObject.points[1] = normalize(new PointF(cx, cy+r));
							}
						}
					}
				} else {
					drawObject = null;
				}
			}

			// Unless the "disabledegree" preference is set, a new line whose end lies within 20
			// screen px of an end of the last stored two-point line joins it. The stored line
			// becomes a three-point angle and the new line is not stored on its own.
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			if (!app_preferences.getBoolean("disabledegree", false)) {
				// if we have two lines and the new line touches an existing line, then calculate angle
				int n = drawObjects.size();
				if (n>0 && drawObject!=null && drawObject.tool == DrawObject.Tool.kToolLine) {
					DrawObject prev = drawObjects.get(n-1);
					if (prev.tool == DrawObject.Tool.kToolLine && prev.npoints==2) {
						// check both points of line one
						for (int i=0; i<2; i++) {
							// against both points of line two
							for (int j=0; j<2; j++) {
								PointF p1 = actualize(prev.points[i]);
								PointF p2 = actualize(drawObject.points[j]);
								float d2 = (float)Math.sqrt(Math.pow(p1.x-p2.x,2)+Math.pow(p1.y-p2.y, 2));
								if (d2<20) {
									// make the shared point the middle point of line 1
									if (i==0) {
										PointF p = prev.points[0];
										prev.points[0] = prev.points[1];
										prev.points[1] = p;
									}
									prev.points[2] = drawObject.points[1-j];
									prev.npoints = 3;
									drawObjects.set(n-1, prev);
									drawObject = null;
									i = 2;
									break;
								}
							}
						}
					}
				}
			}
			// A stroke is stored only below the 30-object cap and never on the release of a double
			// tap.
			if (drawObject!=null && drawObjects.size()<maxDraw && !doubleTap) {
				Log.d("V1", "adding a draw object");
				drewObject = true;
				drawObjects.add(drawObject);
			}
			bMovingObject = false;
			mPaint.setXfermode(null);
			mPaint.setAntiAlias(true);
			drawAllObjects();
			// Cleared after the repaint, so an object that was stored above is now drawn only from
			// the list.
			drawObject = null;
			doubleTap = false;
			
			// When one of two fingers lifts, tracking moves to the remaining finger so a pan does
			// not jump. Except with the pan tool, a fresh free stroke starts where that finger is.
			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
				// detect and ignore this event, by grabbing the next active location, so that a pan doesn't move it
				// Extract the index of the pointer that left the touch sensor
				final int pointerIndex =(ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == mActivePointerId) {				
					final int newPointerIndex = (pointerIndex == 0 ? 1 : 0);
					try {
						mLastTouch.x = ev.getX(newPointerIndex);
						mLastTouch.y = ev.getY(newPointerIndex);
						mActivePointerId = ev.getPointerId(newPointerIndex);

					} catch (Exception e) {

					}

				}			
				if (AnalyzeActivity.drawTool != DrawObject.Tool.kToolPan) {
					drawObject = new DrawObject();
					drawObject.tool = DrawObject.Tool.kToolFree;
					drawObject.color = AnalyzeActivity.drawColor;
					drawObject.points = new PointF[256];
					drawObject.points[0] = normalize(mLastTouch);
					drawObject.npoints = 1;
				}
			} else {
				mActivePointerId = INVALID_POINTER_ID;
			}

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			// Find the index of the active pointer and fetch its position
			try {
				final int pointerIndex = ev.findPointerIndex( mActivePointerId);
				PointF newTouch = new PointF(ev.getX(pointerIndex), ev.getY(pointerIndex));
				// Two fingers on this view only: the pan tool pans and zooms; other tools reshape
				// the current two-point object.
				if (ev.getPointerCount() == 2 && !isbTwoMovieTouch()) {
					final int pointerIndex2 = ev.findPointerIndex(mScalePointerId);
					try {
						PointF newTouch2 = new PointF(ev.getX(pointerIndex2), ev.getY(pointerIndex2));
						if (AnalyzeActivity.drawTool == DrawObject.Tool.kToolPan) {
							PointF oldfocus = new PointF();
							PointF newfocus = new PointF();
							// Pan by the movement of the midpoint between the fingers, converted
							// to movie pixels.
							oldfocus.x = mLastTouch.x + (mLastTouch2.x - mLastTouch.x) / 2;
							oldfocus.y = mLastTouch.y + (mLastTouch2.y - mLastTouch.y) / 2;
							newfocus.x = newTouch.x + (newTouch2.x - newTouch.x) / 2;
							newfocus.y = newTouch.y + (newTouch2.y - newTouch.y) / 2;
							mPosX += (newfocus.x  - oldfocus.x ) / zoomScale;
							mPosY += (newfocus.y  - oldfocus.y ) / zoomScale;


							float mNewScaleDistance = PointF.length(newTouch.x - newTouch2.x, newTouch.y - newTouch2.y);

							// The zoom relative to the pinch start is clamped to between 1 and 3
							// times the fit zoom.
							float newScaleFactor = mNewScaleDistance / mLastScaleDistance;
							newScaleFactor = Math.min(newScaleFactor, minzoom * 3 );
							newScaleFactor = Math.max(newScaleFactor, minzoom);

							float sizechangex = (newScaleFactor - zoomScale) * msize.width();
							float sizechangey = (newScaleFactor - zoomScale) * msize.height();
							float moviex = (  (newfocus.x /zoomScale)  - mPosX ) / msize.width();
							float moviey = (  (newfocus.y /zoomScale)  - mPosY ) / msize.height();

							// Keeps the movie point under the finger midpoint fixed: with zoom
							// 1→2, width 1000, pan 0 and midpoint 500, the fraction is 0.5 and the
							// new pan is (0−500)/2 = −250. The check 2×(500−250) = 500 holds.
							mPosX = (mPosX * zoomScale - moviex * sizechangex) / newScaleFactor;
							mPosY = (mPosY * zoomScale - moviey * sizechangey) / newScaleFactor;

							mLastTouch = newTouch;
							mLastTouch2 = newTouch2;
							zoomScale = newScaleFactor;
							setMyPZ();

						} else
							if (drawObject!=null && drawObject.tool != DrawObject.Tool.kToolFree) {
								if (bitmapDraw!=null && !bitmapDraw.isRecycled()) {
									drawObject.points[0] = normalize(newTouch);
									drawObject.points[1] = normalize(newTouch2);
									drawAllObjects();
								}
							}
					} catch (Exception de) {
					}
				} else if (drawObject!=null) {
					// Moves the lifted object by the finger's screen movement, going through
					// screen space so the shift matches what the user sees at any zoom.
					if (bMovingObject) {
						if (bitmapDraw!=null && !bitmapDraw.isRecycled()) {
							for (int i=0; i<drawObject.npoints; i++) {
								PointF p = actualize(drawObject.points[i]);
								p.x += newTouch.x - mLastTouch.x;
								p.y += newTouch.y - mLastTouch.y;
								drawObject.points[i] = normalize(p);
							}
							drawAllObjects();
						}
					} else switch (drawObject.tool) {
					case kToolFree:
						// Adds points until the 256 array slots are full, then draws only this
						// stroke onto the layer without clearing it, which avoids a full repaint
						// per move.
						if (drawObject.npoints<256)
							drawObject.points[drawObject.npoints++] = normalize(newTouch);

						if (bitmapDraw!=null && !bitmapDraw.isRecycled()) {
							Canvas canvas = new Canvas(bitmapDraw);
							drawWithObject(drawObject, canvas);
						}

						break;
					}
				} // else mLastTouch is still touch1
				// Updated on every move, so each delta above is relative to the previous event.
				mLastTouch = newTouch;
			} catch (Exception ex) {
				// ignore the case where we have no active pointers.
			}

			// Pan and zoom changed, so both matrices are rebuilt with the same formulas as
			// `dolayout` and `Flip`.
			if(AnalyzeActivity.drawTool == DrawObject.Tool.kToolPan)
			{
				matrixDraw.reset();
				matrixDraw.postScale(zoomScale, zoomScale);
				matrixDraw.postTranslate( 
						zoomScale*mPosX + ((bFlipped) ? (-zoomScale*(msize.width())) : 0),
						zoomScale*mPosY 
						);

				matrixImage.reset();
				matrixImage.postScale( (bFlipped) ? (-zoomScale) : zoomScale, zoomScale );
				matrixImage.postTranslate( 
						zoomScale*mPosX,
						zoomScale*mPosY );

				viewDraw.setImageMatrix(matrixDraw);
				viewImage.setImageMatrix(matrixImage);
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			mActivePointerId = -1;
			break;
		}

		// Only the second finger's touch is handled. Its time is kept for the quick two-finger tap
		// test.
		case MotionEvent.ACTION_POINTER_DOWN: {
			if (ev.getPointerCount() == 2) {				
				//timer for double touch, uses its own variable to be independent of the onDoubleTap function
				 startTime = System.currentTimeMillis();
				
				final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				mLastTouch2 = new PointF(ev.getX(pointerIndex), ev.getY(pointerIndex));
				mScalePointerId = ev.getPointerId(pointerIndex);
				try {
					// A second finger outside this view lands on the other movie, so both movies
					// are linked, shown in bold and flashed.
					if (!crect.contains(mLastTouch2.x, mLastTouch2.y)) {
						// second finger is on the other movie
						setbTwoMovieTouch(true);
						AnalyzeActivity.movie[1-ordinal].Flash();
						//CONTROL BOTH MOVIES
						AnalyzeActivity.setMovieControl(2);
						//SET BOTH FILE LABELS TO BOLD FACE
						AnalyzeActivity.movie[1-ordinal].viewDigits.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
						AnalyzeActivity.movie[ordinal].viewDigits.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
						Flash();
					} else {
						// Otherwise this records the pinch baseline. With a drawing tool, the
						// stroke in progress becomes that tool's two-point shape from the first
						// finger to the second.
						mLastScaleDistance = PointF.length(mLastTouch.x - mLastTouch2.x, mLastTouch.y - mLastTouch2.y) / zoomScale;
						// make into regular line
						if (drawObject!=null && !bMovingObject && AnalyzeActivity.drawTool != DrawObject.Tool.kToolPan && bitmapDraw!=null && !bitmapDraw.isRecycled()) {
							drawObject.tool = AnalyzeActivity.drawTool;
							drawObject.npoints = 2;
							drawObject.points[1] = normalize(mLastTouch2);
							drawAllObjects();
						}
					}
				} catch (Exception ex) {

				}
			}
			break;
		}			
		}
		return true; // indicate event was handled
	}

	/**
	 * Removes the most recently stored object; does nothing when the list is empty.
	 */
	public void undo() {
		if (drawObjects.size()>0) {
			drawObjects.remove(drawObjects.size()-1);
			drawAllObjects();
		}
	}

	public void erase() {
		drawObjects.clear();
		drawAllObjects();
	}

	/**
	 * Holds `semaphore2` so the repaint never overlaps a frame copy. The SRC mode replaces every
	 * pixel with transparent before the stored objects and then the active one are drawn. A cast
	 * refresh is requested when a cast session is connected and the layout has run.
	 */
	public void drawAllObjects() {
		AnalyzeActivity.semaphore2.acquireUninterruptibly();
		if (bitmapDraw!=null && !bitmapDraw.isRecycled()) {
			Canvas canvas = new Canvas(bitmapDraw);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
			for (int i=0; i<drawObjects.size(); i++) {
				drawWithObject(drawObjects.get(i), canvas);
			}
			if (drawObject!=null) {
				drawWithObject(drawObject, canvas);
			}
			
			if (AnalyzeActivity.mAnalyzerCastManager != null){
				if (AnalyzeActivity.mAnalyzerCastManager.isConnected() && castReady){
					if(DEBUG_CAST)
						Log.d("V1", block+"/drawallobjects calling composite");
					AnalyzeActivity.castImage();
				}
			}
			
			invalidate();
		}
		AnalyzeActivity.semaphore2.release();
	}

	/** 
	 * Draw with the specified drawObject.
	 * @param object the draw object, with points normalized (in the 0 to 1.0 range)
	 * @param canvas we'll do the actual draw there
	 */

	public void drawWithObject(DrawObject object, Canvas canvas) {
		Path path = new Path();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(colorFromIndex(object.color));
		int i;
		switch (object.tool) {
		// Smooths the stroke: points closer than 4 px on both axes to the last kept point are
		// skipped. Each kept point adds a curve to the midpoint, using the previous point as
		// control. The handle is the point at index `npoints/2`, e.g. index 5 of 10, even if that
		// point was skipped.
		case kToolFree:
			PointF p0 = Normal2Draw(object.points[0]);
			float dx, dy;
			path.moveTo(p0.x, p0.y);
			for (i=1; i<object.npoints; i++) {
				PointF p = Normal2Draw(object.points[i]);
				dx = Math.abs(p.x-p0.x);
				dy = Math.abs(p.y-p0.y);
				if (dx>=4.0f || dy>=4.0f) {
					// create curve to prev point with angle from next point
					path.quadTo(p0.x, p0.y, (p.x+p0.x)/2, (p.y+p0.y)/2);
					p0 = p;
				}
				if (i==(object.npoints/2)) {
					object.handle = p;

				}
			}
			break;

		case kToolLine:
			p0 = Normal2Draw(object.points[0]);
			PointF p1 = Normal2Draw(object.points[1]);
			path.moveTo(p0.x, p0.y);
			path.lineTo(p1.x, p1.y);
			// do we have a third point?
			if (object.npoints==3) {
				PointF p2 = Normal2Draw(object.points[2]);
				path.lineTo(p2.x, p2.y);
				float cxoff = 0;
				float cyoff = 0;

				PointF ip0 = object.points[0];
				PointF ip1 = object.points[1];
				PointF ip2 = object.points[2];
				ip0 = Normal2Draw(ip0);
				ip1 = Normal2Draw(ip1);
				ip2 = Normal2Draw(ip2);

				object.handle = ip1;

				float x1 = ip0.x;
				float y1 = ip0.y;
				float x2 = ip1.x;
				float y2 = ip1.y;
				float x3 = ip2.x;
				float y3 = ip2.y;

				// Line Segment A - C
				float A = (float)Math.sqrt(Math.pow(x2-x3, 2) + Math.pow(y2-y3, 2));

				// Line Segment B - A
				float B = (float)Math.sqrt(Math.pow(x2-x1, 2) + Math.pow(y2-y1, 2));

				// Line Segment C - B
				float C = (float)Math.sqrt(Math.pow(x1-x3, 2) + Math.pow(y1-y3, 2));

				// Law of Cosines Division test
				if(A > 0 && B > 0){

					float a = (float)Math.abs((Math.acos((Math.pow(A, 2) + Math.pow(B, 2) - Math.pow(C, 2))/(2*A*B)) *180)/(Math.PI));

					// Direction of each arm as an angle from 0 to 2π with y taken upward. The
					// angle between them is bisected on the side of the smaller gap, and the label
					// is pushed from the vertex against that bisector.
					float c = (float)((y3 >= y2 ? Math.PI*2 : 0) + Math.acos((x3-x2)/A)*(y3>= y2?-1:1));

					float d = (float)((y1 >= y2 ? Math.PI*2 : 0) + Math.acos((x1-x2)/B)*(y1>= y2?-1:1));

					float cd = d;
					if(cd < c)
						cd = (float) (cd + Math.PI*2);

					float result = 0;

					if(cd-c < Math.PI)
						result = c + (cd-c)/2; 
					else 
						result = (float) (c - (Math.PI*2 - (cd-c))/2);

					float cosr = (float) Math.cos(result);
					float sinr = (float) Math.sin(result);

					// Label height scales with the movie, 1/25 of its width: 51 px for a 1280-wide
					// movie.
					float textheight = (float) Math.floor((msize.width() / 25));
					String s = (int)Math.floor(a + 0.5) + "°";
					mPaint.setTextSize(textheight);
					mPaint.setStyle(Paint.Style.FILL);

					float textwidth = mPaint.measureText(s);

					float xoff = -cosr*((textwidth/2*1.1f)+cxoff) ;
					float yoff = sinr*((textheight/2*1.1f) +cyoff);

					canvas.drawText(s, x2+xoff-textwidth/2, y2 +yoff+textheight/2, mPaint);

					mPaint.setStyle(Paint.Style.STROKE);
				}
			} else
				object.handle = new PointF(((p0.x+p1.x)/2),((p0.y+p1.y)/2));
			break;
		// The two points are the ends of a diameter, so the radius is half their distance and the
		// handle is the centre.
		case kToolCircle:
			p0 = Normal2Draw(object.points[0]);
			p1 = Normal2Draw(object.points[1]);
			float centerx = (p0.x+p1.x)/2;
			float centery = (p0.y+p1.y)/2;
			float r = (float)Math.sqrt(Math.pow(p0.x-p1.x,2)+Math.pow(p0.y-p1.y, 2));
			path.addCircle(centerx, centery, r/2, Path.Direction.CW);
			object.handle = new PointF(centerx,centery);
			break;
		// An axis-aligned rectangle from two opposite corners, with the handle at its middle.
		case kToolBox:
			p0 = Normal2Draw(object.points[0]);
			p1 = Normal2Draw(object.points[1]);
			path.moveTo(p0.x, p0.y);
			path.lineTo(p0.x, p1.y);
			path.lineTo(p1.x, p1.y);
			path.lineTo(p1.x, p0.y);
			path.lineTo(p0.x, p0.y);
			object.handle = new PointF(((p0.x+p1.x)/2),((p0.y+p1.y)/2));
			break;
		}
		canvas.drawPath(path, mPaint);
		// With the arrow tool, each object shows an orange 8×8 px square at its handle, except
		// while an object is being dragged.
		if(AnalyzeActivity.drawTool == DrawObject.Tool.kToolArrow) {
			if (!bMovingObject) {
				// draw a rect around the handle
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(0xFFFF8C00); // orange
				RectF rectF = null;
				if (object!=null && object.handle!=null)
					rectF = new RectF(object.handle.x-4,object.handle.y-4,object.handle.x+4,object.handle.y+4);
				if (rectF!=null) {
					if (mPaint!=null) {
						canvas.drawRect(rectF, mPaint);
					}
				}
			}
		}
		invalidate();
	}

	/**
	 * `nthousand` is the position in thousandths of the movie length; negative values and a closed
	 * movie are ignored. The frame is pulled right after seeking.
	 */
	public void Seek(int nthousand, boolean threaded)
	{		
		if (block!=0) {
			if (nthousand>=0) {
				int flag = (AnalyzeActivity.keyFrameFlag) ? 1 : 0;
				AnalyzeActivity.seekMovie(block, nthousand, flag);
				updateImage(threaded);
			}
		}
	}

	/**
	 * Returns 0 when no movie is open or the position is negative.
	 */
	public int DetectKeyFrame(int nthousand)
	{
		int keyframe = 0;
		if (block!=0) {
			if (nthousand>=0) {
				keyframe = AnalyzeActivity.detectKeyFrame(block, nthousand);
			}
		}
		return keyframe;
	}

	/**
	 * A result of 1 with `loop` set rewinds to the start. The frame is refreshed in every case and
	 * the native result passed back; with no movie it returns 0.
	 */
	public int StepF(boolean threaded, boolean loop)
	{
		if (block!=0) {
			int res = AnalyzeActivity.stepMovie(block);
			if (res==1) { // movie is at the end
				if (loop) { // start the repeat
					int flag = (AnalyzeActivity.keyFrameFlag) ? 1 : 0;
					AnalyzeActivity.seekMovie(block, 0, flag);
				}
			}
			updateImage(threaded);
			return res;
		}
		return 0;
	}

	public void StepR(boolean threaded)
	{
		if (block!=0) {
			AnalyzeActivity.stepRMovie(block);
			updateImage(threaded);
		}
	}

	/**
	 * Steps back by `AnalyzeActivity.interval` and refreshes the frame.
	 */
	public void StepR_Teach(boolean threaded)
	{
		if (block!=0) {
			AnalyzeActivity.stepRMovieTeach(block, AnalyzeActivity.interval);
			updateImage(threaded);
		}
	}

	/**
	 * Mirrors the pan so the movie covers the same screen area. For layout width 1080, zoom 1,
	 * width 1280 and pan −100, the movie spans −100 to 1180 before, and the new pan 1180 spans
	 * 1180−1280 to 1180 after. Drawings are repainted because `Normal2Draw` depends on the flip.
	 * Any exception, for example before the first layout, is swallowed.
	 */
	public void Flip() {
		try {
			Log.d("V1", "wh="+W+"x"+H+" msize="+msize.width()+"x"+msize.height()+" fsize="+fsize.width()+"x"+fsize.height()+" mz="+minzoom);
			Log.d("V1", "mPosX="+mPosX);
			bFlipped = !bFlipped;
			mPosX = fsize.width()/zoomScale - mPosX;

			setMyPZ();

			matrixDraw.reset();
			matrixDraw.postScale(zoomScale, zoomScale);
			matrixDraw.postTranslate( 
					zoomScale*mPosX + ((bFlipped) ? (-zoomScale*(msize.width())) : 0),
					zoomScale*mPosY 
					);

			matrixImage.reset();
			matrixImage.postScale( (bFlipped) ? (-zoomScale) : zoomScale, zoomScale );
			matrixImage.postTranslate( 
					zoomScale*mPosX,
					zoomScale*mPosY );

			viewDraw.setImageMatrix(matrixDraw);
			viewImage.setImageMatrix(matrixImage);
			drawAllObjects();
		} catch (Exception e) {
		}
	}
	/**
	 * This code just flashes the current MovieView to help the user see what they clicked. 
	 */
	public void Flash() {
		Log.d("V1", "FLASH!");
		viewFlash.setVisibility(View.VISIBLE);
		AlphaAnimation aa = new AlphaAnimation(0.7f, 0);
		aa.setDuration(150);
		aa.setFillAfter(true);
		aa.setFillEnabled(true);
		viewFlash.startAnimation(aa);
	}
	
	/** doubleTap is set to true to inform to the onTouchUp function, a double tap. */
	private boolean doubleTap = false;
	/**
	 * Set when a release stored an object, so a following tap callback can undo it.
	 */
	private boolean drewObject = false;
	@Override
	public boolean onDoubleTap(MotionEvent e){
		doubleTap = true;
		if(drewObject) undo();
		Log.d("V1", "on double tap fired");
		if (AnalyzeActivity.disableTouch) return true;
		undo();
		drewObject = false;
		return true;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
	/**
	 * Select the active movie
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.d("V1", "on single tap confirmed");
		if(drewObject){ //undo the draw object (don't draw on single tap for consistent processing with onTouch)
			undo();
		}
		
		if(AnalyzeActivity.nCompareMode != AnalyzeActivity.CompareMode.kCompareNone){
			if (AnalyzeActivity.movie != null) {
				if(isbTwoMovieTouch()){
					//FLASH THE OTHER MOVIE
					AnalyzeActivity.movie[1-ordinal].Flash();
					//CONTROL BOTH MOVIES
					AnalyzeActivity.setMovieControl(2);
					//SET BOTH FILE LABELS TO BOLD FACE
					AnalyzeActivity.movie[1-ordinal].viewDigits.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					AnalyzeActivity.movie[ordinal].viewDigits.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
				} else if (AnalyzeActivity.nCompareMode == AnalyzeActivity.CompareMode.kCompareOverlay){ 
					AnalyzeActivity.setMovieControl(1-ordinal);
					//SET NEWLY ACTIVE FILE LABEL TO BOLD FACE
					AnalyzeActivity.movie[1-ordinal].viewDigits.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					//SET INACTIVE FILE LABEL TO NONBOLD FACE
					AnalyzeActivity.movie[ordinal].viewDigits.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);					
				} else {
					AnalyzeActivity.setMovieControl(ordinal);
					AnalyzeActivity.movie[ordinal].viewDigits.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					AnalyzeActivity.movie[1-ordinal].viewDigits.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);

				}
			}
			Flash(); //Toggle the flash regardless, as it preserves one flash if two are touched
		}
		return false;
	}

	/**
	 * The remaining detector callbacks return false or do nothing, because `onTouchEvent` handles
	 * down, move, scroll and fling itself.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Clamps the pan so the screen centre always lies on the movie, then stores zoom, pan and flip
	 * in the current slot. Unflipped, with layout width 1080, zoom 1 and width 1280, `mPosX` stays
	 * between −740 and 540. When flipped, the range moves up by one movie width. `fsize` must
	 * already be set.
	 */
	public void setMyPZ() {
		if (msize!=null) {
			if (bFlipped) {
				mPosX = Math.min(mPosX, msize.width()+fsize.width()/2/zoomScale);
				mPosX = Math.max(mPosX, fsize.width()/2/zoomScale);
			} else {
				mPosX = Math.min(mPosX, fsize.width()/2/zoomScale);
				mPosX = Math.max(mPosX, -msize.width()+fsize.width()/2/zoomScale);
			}	     	
			mPosY = Math.min(mPosY, fsize.height()/2/zoomScale);
			mPosY = Math.max(mPosY, -msize.height()+fsize.height()/2/zoomScale);
			if (pz[pzselect]==null) {
				pz[pzselect] = new myPanZoom();
			}
			pz[pzselect].bValid = true;
			pz[pzselect].bFlipped = bFlipped;
			pz[pzselect].zoom = msize.width() / (fsize.width() / zoomScale);
			pz[pzselect].pan = new PointF(-mPosX+fsize.width()/zoomScale/2, 
					-mPosY+fsize.height()/zoomScale/2);
		}
	}

	/**
	 * Reads `<movie path without extension>.etc`, e.g. /x/swing.mp4 gives /x/swing.etc, in the
	 * order `saveDraw` writes it. If the first header does not match, nothing is read. The
	 * pan/zoom block is read only after its own header, and the drawing block replaces the list.
	 * Any exception is printed and leaves whatever was already loaded.
	 */
	public void loadDraw() {
		try {
			String savepath = moviePath.substring(0, moviePath.lastIndexOf('.')) + ".etc";
			File file = new File(savepath);
			if (file.exists()) {
				FileInputStream fin = new FileInputStream(savepath);
				try {
				ObjectInputStream ois = new ObjectInputStream(fin);
				if (ois.readLong()==0x56323031) {
					if (ois.readLong()==0x5A4F4F4D) {
						for (int i=0; i<2; i++) {
							pz[i].bValid = ois.readBoolean();
							pz[i].zoom = ois.readFloat();
							pz[i].pan.x = ois.readFloat();
							pz[i].pan.y = ois.readFloat();
							pz[i].bFlipped = ois.readBoolean();
						}
					}
					if (ois.readLong()==0x44524157) {
						drawObjects.clear();
						long n = ois.readLong();
						for (int i=0; i<n; i++) {
							DrawObject d = new DrawObject();
							// Tools are stored by enum position, so reordering `DrawObject.Tool`
							// would change saved drawings.
							d.tool = DrawObject.Tool.values()[ois.readInt()];
							d.color = ois.readInt();
							d.points = new PointF[256];
							d.npoints = ois.readInt();
							for (short j=0; j<d.npoints; j++) {
								// Points come back at a step of 1/16384, covering about −2 to 2 in
								// movie fractions.
								float x = (float)ois.readShort()/16384.0f;
								float y = (float)ois.readShort()/16384.0f;
								d.points[j] = new PointF(x, y);
							}
							drawObjects.add(d);
						}
					}
				}
				ois.close();
				} finally {
					fin.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the draw objects, the current zoom and pan for a movie
	 */
	public void saveDraw() {
		if (block!=0) {
			String savepath = moviePath.substring(0, moviePath.lastIndexOf('.')) + ".etc";
			try {
				FileOutputStream fout = new FileOutputStream(savepath);
				try {
				ObjectOutputStream oos = new ObjectOutputStream(fout);
				oos.writeLong(0x56323031); // V201
				oos.writeLong(0x5A4F4F4D); // ZOOM
				// The zoom and pan data MUST always exist after the 
				// identifier, unless there is a priority to change such.
				
				// per pz: valid flag, zoom, pan x, pan y, flipped flag
				for (int i=0; i<2; i++)
				{
					oos.writeBoolean(pz[i].bValid);
					oos.writeFloat(pz[i].zoom);
					oos.writeFloat(pz[i].pan.x);
					oos.writeFloat(pz[i].pan.y);
					oos.writeBoolean(pz[i].bFlipped);
				}
				// drawdata = long id, then the count, then each drawobject with its points as shorts

				oos.writeLong(0x44524157); // DRAW

				long n = drawObjects.size();
				oos.writeLong(n);
				for (int i=0; i<n; i++) {
					DrawObject d = drawObjects.get(i);
					oos.writeInt(d.tool.ordinal());
					oos.writeInt(d.color);
					oos.writeInt(d.npoints);
					for (short j=0; j<d.npoints; j++) {
						// Fractions are stored as fixed-point shorts: 0.5 becomes 8192. Values of
						// 2.0 or more wrap on the short cast, e.g. 2.0 gives −32768.
						short x = (short)(d.points[j].x*16384.0f);
						short y = (short)(d.points[j].y*16384.0f);
						oos.writeShort(x);
						oos.writeShort(y);
					}
				}
				oos.close();
				} finally {
					fout.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static, so setting it from either view changes the flag seen by both.
	 */
	public static void setbTwoMovieTouch(boolean bTwoMovieTouch) {
		MovieView.bTwoMovieTouch = bTwoMovieTouch;
	}

	public boolean isbTwoMovieTouch() {
		return bTwoMovieTouch;
	}
}
