/*
 * Shows three grids over the same six-entry list: tool icons, tool labels and colour swatches. The
 * tool and colour passed in are highlighted. A tap sets a result code and finishes. Cancel, a tap
 * on the container or a touch outside the window finishes with no code set, while Back returns the
 * incoming tool. For unpaid builds above API 8 a banner ad is loaded, and onPause, onResume and
 * onDestroy are passed on to it.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker for drawing tools and colours. The result code carries the choice: 1 to 6 for a tool, 7
 * to 12 for a colour. Back returns the tool passed in "selected" (0-based) as its result code.
 */
public class Tools_PopUp extends Activity {

	/**
	 * Tool icon grid; mGrid2 holds the tool labels and mGrid3 the colour swatches.
	 */
	GridView mGrid; 
	GridView mGrid2;
	GridView mGrid3;
	RelativeLayout banner;
	 Display display;
	private V1GolfLib application;
	RelativeLayout top;
	RelativeLayout container;
	/**
	 * 0-based tool position from the "selected" extra; the matching icon is highlighted.
	 */
	int toolSelected = 0;
	/**
	 * 0-based swatch position in the order white, red, blue, yellow, green, black.
	 */
	int colorSelected = 0;
	int paramSize = 0;
	AdView adView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // Hide status bar	
		// The launching intent must carry extras. getInt gives 0 for a missing key, so an absent
		// "selected" highlights Line.
		final Bundle extras = getIntent().getExtras();

		application = (V1GolfLib) getApplication();
		FlurryAgent.onPageView();

	    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	    display = wm.getDefaultDisplay();
	    
		toolSelected = extras.getInt("selected");
		colorSelected = extras.getInt("color_selected");
			
		// Must run before the adapters are set, because each grid's cell count is mApps.size().
		loadApps();
	    SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(Tools_PopUp.this);

		setContentView(R.layout.grid_1);
		banner = (RelativeLayout) findViewById(R.id.banner_layout);
		container = (RelativeLayout) findViewById(R.id.container);
		// Finishing here sets no result code, so the caller gets RESULT_CANCELED (0), which is
		// outside the 1 to 12 range used for choices.
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	    // Ads load only above API 8, when PaidFlag is false and getNonMarketCode() is not 2.
	    if (android.os.Build.VERSION.SDK_INT > 8) { // 8=android 2.2 (Froyo)
			if (!app_preferences.getBoolean("PaidFlag", false) && application.getNonMarketCode() != 2) {
			    // Create an ad and add it to the view.
	    		adView = new AdView(this);
 
	    		adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
	    		if (V1GolfLib.isKindleFire()) {
		    		DisplayMetrics metrics = getResources().getDisplayMetrics();
		    		int this_width = getWindowManager().getDefaultDisplay().getWidth();
		    		// Width in dp: a 1024 px screen at density 1.5 gives 682, which is under 728
		    		// but not under 468, so FULL_BANNER.
		    		int adViewWidth = (int) (this_width / metrics.density);
		    		if (adViewWidth < 468) {
		    			adView.setAdSize(AdSize.LARGE_BANNER);
		    		} else if (adViewWidth < 728) {
		    			adView.setAdSize(AdSize.FULL_BANNER);
		    		} else {
		    			adView.setAdSize(AdSize.LEADERBOARD);
		    		}
	    		} else {
	    			adView.setAdSize(AdSize.SMART_BANNER);
	    		}
	    		adView.setBackgroundColor(Color.BLACK);
	    		banner.addView(adView);
	    		AdRequest adRequest = new AdRequest.Builder().build();
	    		// A loaded ad shows the banner if it was hidden; a failed load hides it, so no
	    		// empty strip stays on screen.
	    		adView.setAdListener(new AdListener() {
	    			@Override
	    			public void onAdLoaded() {
	    				banner = (RelativeLayout) findViewById(R.id.banner_layout);
	    				if (banner.getVisibility() == View.GONE && Tools_PopUp.this.application.getNonMarketCode() != 2) {
	    					banner.setVisibility(View.VISIBLE);
	    				}
	    			}
	    			
	    			@Override
	    			public void onAdFailedToLoad(int errorCode) {
	        			RelativeLayout banner = (RelativeLayout) findViewById(R.id.banner_layout);
	    				banner.setVisibility(View.GONE);
	    			}
	    		});
	    		adView.loadAd(adRequest);
			}
		}


        mGrid = (GridView) findViewById(R.id.myGrid);
        // The constructor argument picks the grid's content: 0 icons, 1 labels, 2 colours. All
        // three share mApps, so each has six cells.
        mGrid.setAdapter(new AppsAdapter(0));
        mGrid2 = (GridView) findViewById(R.id.myGrid2);
        mGrid2.setAdapter(new AppsAdapter(1));
        mGrid3 = (GridView) findViewById(R.id.myGrid3);
        mGrid3.setAdapter(new AppsAdapter(2));

    	Button cancel = (Button) findViewById(R.id.cancelButton);
    	cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View viewParam) {
				finish();
			}
		});

    	// Help opens Tools_Help on top; this picker stays open underneath.
    	Button help = (Button) findViewById(R.id.helpButton);
    	help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View viewParam) {
				Intent i = new Intent(Tools_PopUp.this, Tools_Help.class);
				startActivity(i);
			}
		});


	}
	
	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, this.getString(R.string.flurry_id));
	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent evt)
    {   	
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// Returns the incoming tool in the taps' numbering (position + 1), so the tool stays.
        	// Returning false reports the key as unhandled.
        	setResult(toolSelected + 1);

			finish();
        }
        return false;
    }
    
    /**
     * Supplies only the count and getItem values; each cell's image or text comes from resources
     * chosen by position.
     */
    private List<String> mApps = new ArrayList<String>();
    private void loadApps() {
    	mApps.add("Line");
    	mApps.add("Circle");
    	mApps.add("Square");
    	mApps.add("Pan/Zoom");
    	mApps.add("Move");
    	mApps.add("Flip");
    }

    public class AppsAdapter extends BaseAdapter {
    	
    	/**
    	 * Picks the cell type in getView: 0 icon, 1 label, anything else colour swatch.
    	 */
    	int chooser = 0;
    	
    	public AppsAdapter(int which) {
    		chooser = which;
    	}
    	
        @Override
        public final int getCount() {
            return mApps.size();
        }

        @Override
        public final Object getItem(int position) {
            return mApps.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            if (chooser == 0) {
	            ImageView imgView; 
	
	            // A recycled view is reused. Each grid uses one adapter, which makes only one kind
	            // of view, so the cast matches.
	            if (convertView == null) {
	                imgView = new ImageView(Tools_PopUp.this);
	            } else {
	                imgView = (ImageView) convertView;
	            }
	
	    		switch (position) {
	    		case 0:
		            imgView.setImageResource(R.drawable.line);
		            break;
	    		case 1:
		            imgView.setImageResource(R.drawable.circle);
		            break;
	    		case 2:
		            imgView.setImageResource(R.drawable.box);
		            break;
	    		case 3:
		            imgView.setImageResource(R.drawable.hand);
		            break;
	    		case 4:
		            imgView.setImageResource(R.drawable.arrow);
		            break;
	    		case 5:
		            imgView.setImageResource(R.drawable.flip);
		            break;
	    		}
	            imgView.setPadding(5, 5, 5, 5);

	            // Orange marks the tool passed in: selected = 3 highlights the hand icon
	            // (Pan/Zoom).
	            if (toolSelected == position) {
	            	imgView.setBackgroundColor(Color.rgb(0xFF, 0xB0, 0x00));
	            }
	            
	            imgView.setOnClickListener(new View.OnClickListener() {
	            	@Override
	            	public void onClick(View v) {
	            		// Icon position 3 (Pan/Zoom) returns result code 4.
	            		setResult(position+1);
	            		finish();
	          	      }
	            	});
	            
	            v = imgView;
            } else if (chooser == 1) { // text
            	TextView textView;
	            if (convertView == null) {
	            	textView = new TextView(Tools_PopUp.this);
	            	textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	            } else {
	            	textView = (TextView) convertView;
	            }
	            // On NOOK products the label text is forced to white.
	            if (android.os.Build.PRODUCT.contains("NOOK"))
	            	textView.setTextColor(Color.WHITE);
	            
	            // setOnClickListener below makes the view clickable again, so labels still respond
	            // to taps.
	            textView.setClickable(false);
	    		switch (position) {
	    		case 0:
	    			textView.setText(getString(R.string.line));
		            break;
	    		case 1:
	    			textView.setText(getString(R.string.circle));
		            break;
	    		case 2:
	    			textView.setText(getString(R.string.box));
		            break;
	    		case 3:
	    			textView.setText(getString(R.string.zoom));
		            break;
	    		case 4:
	    			textView.setText(getString(R.string.move));
		            break;
	    		case 5:
	    			textView.setText(getString(R.string.flip));
		            break;
	    		}
	            textView.setPadding(5, 5, 5, 5);
	            
	            textView.setOnClickListener(new View.OnClickListener() {
	            	@Override
	            	public void onClick(View v) {
	            		// Labels return the same codes as the icons above them.
	            		setResult(position+1);
	            		finish();
	          	      }
	            	});
	            
	            v = (View)textView;
	            
              } else { // color
            	ImageView imgView;
		        if (convertView == null) {
		            imgView = new ImageView(Tools_PopUp.this);
		        } else {
		            imgView = (ImageView) convertView;
		        }
				switch (position) {
				case 0:
		            imgView.setImageResource(R.drawable.white);
		            break;
				case 1:
		            imgView.setImageResource(R.drawable.red);
		            break;
				case 2:
		            imgView.setImageResource(R.drawable.blue);
		            break;
				case 3:
		            imgView.setImageResource(R.drawable.yellow);
		            break;
				case 4:
		            imgView.setImageResource(R.drawable.green);
		            break;
				case 5:
					imgView.setImageResource(R.drawable.black);
		            break;
				}
		        imgView.setPadding(5, 5, 5, 5);
		        if (colorSelected == position) {
		        	imgView.setBackgroundColor(Color.rgb(0xFF, 0xB0, 0x00));
		        }

		        imgView.setOnClickListener(new View.OnClickListener() {
	            	@Override
	            	public void onClick(View v) {
	            		// Colours follow the six tool codes: red (position 1) returns 8, black
	            		// (position 5) returns 12.
	            		setResult(position+7);
	            		finish();
	          	      }
	            	});
		        
		        v = imgView;
              }
            return v; 
        }
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	/**
	 * An ACTION_UP outside the window's decor view closes the picker without a result. Any other
	 * touch goes to the superclass.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			  // Get the bounding box of the main frame
			  Rect r = new Rect(0,0,0,0);
			  this.getWindow().getDecorView().getHitRect(r);

			  if(!r.contains((int) event.getX(), (int) event.getY())) {
					finish();
			    return true;
			  }
			}

		return super.onTouchEvent(event);
	}
	
  	// onDestroy
    // description: clean up the AdView
	@Override
	protected void onDestroy() {
		super.onDestroy();

        // Destroy the AdView.
        if (adView != null) {
        	adView.destroy();
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();

        // Resume the AdView.
        if (adView != null) {
        	// The ad resumes and pauses with the activity, so it doesn't keep running while the
        	// picker is hidden.
        	adView.resume();
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();

        // Pause the AdView.
        if (adView != null) {
        	adView.pause();
        }
	}
	
}
