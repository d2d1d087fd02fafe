package com.v1.v1golf2.library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class SplashScreen extends BaseActivity {
	// App Preferences
    private SharedPreferences app_preferences;
    private SharedPreferences.Editor editor;
    private Bundle extras;
    private String aid;
    private String fromNotify;
    private Uri theData;
    String myPackageName;
    /**
     * Set by BootUp once it has opened the registration page in the browser; onResume then
     * schedules the Dashboard redirect itself when the user comes back, because BootUp returns 0
     * in that case and posts no redirect.
     */
    private boolean injectFlag;
    private String myDirectory;
    private ProgressDialog dialog;
    /**
     * Splash image decoded either from the cached file in doAfterAffiliate or from the download in
     * BootUp; written on the background thread and shown later in onPostExecute.
     */
    private Bitmap bitmapx;
    TextView copyright;
    private String currentAcademyID;
    private String currentSplashVersion;
    /**
     * Full path of the academy splash cache, storage directory plus
     * /v1golf/Android/data/<package>/files/<AcademyID>_splash.png; built in doAfterAffiliate and
     * reused by BootUp as both download target and fallback file.
     */
    private String newSplash;
    private Boolean setSplash_Flag;
    private V1GolfLib application;
    
    // Set when a known Korean golf app is running
    private Boolean Korean;

    /**
     * Every delayed Dashboard redirect is posted on this one handler, so onPause can drop all
     * pending ones with a single removeCallbacksAndMessages(null).
     */
    Handler mHandler_Redirect = new Handler();
    
    /**
     * The value "0" means no user; the user counts as logged out only when both login strings are
     * "0".
     */
    String Login_String = "0";
    String Login_String2 = "0";
    
    // Crash Report
    protected PostMortemReportExceptionHandler mDamageReport = new PostMortemReportExceptionHandler(this);

	String newVersion;
	Runnable mRunnable_Redirect;
    
	/**
	 * Set on any onNewIntent; together with injectFlag it stops onResume from posting a redirect
	 * after an Inject intent.
	 */
	private boolean newIntentFlag;
	/**
	 * Set in onPause so that the next onResume reposts the redirect that onPause cancelled.
	 */
	private boolean pausedFlag;
    
	public SplashScreen() {
		newIntentFlag = false;
		injectFlag = false;
		pausedFlag = false;	
		Korean = false;
		myDirectory = "";
		bitmapx = null;
		setSplash_Flag = false;
        fromNotify = null;
        theData = null;
	}	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extras are kept so the redirect can pass them on to Dashboard, but the data URI is
		// only captured when FromNotify is the exact string "true", and extras are only forwarded
		// when that URI exists.
		if(getIntent().getExtras() != null) {
        	extras = getIntent().getExtras();
        	fromNotify = extras.getString("FromNotify");
        	if(fromNotify != null && fromNotify.equals("true")) {
        		theData = getIntent().getData();
        	}
        }
		
		// When an existing task is brought to the front, the method returns before the layout,
		// dialog and BootUp are set up, so this instance does no start-up work.
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			return;
	    }
	    
        // setTheme runs after super.onCreate but before setContentView, so the Holo theme applies
        // to this layout on API 11+ unless the package is listed in Consts.appsWithCutomTheme.
        if (Build.VERSION.SDK_INT >= 11 && !Consts.appsWithCutomTheme.contains(this.getPackageName())) {
        	this.setTheme(android.R.style.Theme_Holo);
		}
        
        // Establish Crash Report
        mDamageReport.initialize();

        // The dialog cannot be cancelled; it is dismissed by BootUp when the browser is opened or
        // in onPostExecute. show() is guarded so a failure here does not stop start-up.
        dialog = new ProgressDialog(SplashScreen.this);
		dialog.setMessage(getString(R.string.loading));
		dialog.setCancelable(false);
		
		try {
			dialog.show();
		} 
		catch(Exception e2) {
			e2.printStackTrace();
		}
		application = (V1GolfLib) this.getApplication();		
		
		myPackageName = this.getPackageName();
        
        // Set View
        setContentView(R.layout.splashscreen);
		
		display=((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
	    try {
	    	FlurryAgent.onPageView();
	    }
	    catch(Exception e) {}
	    
	    try {
	    	final Calendar c = Calendar.getInstance();
	    	int mYear = c.get(Calendar.YEAR);
	        copyright = (TextView) findViewById(R.id.copyright_text); 
	        copyright.setText("\u00A9"+mYear+getString(R.string.copyright));
	        copyright.setVisibility(View.GONE);
	    }
	    catch(Exception e) {}
	    
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        // Get the resolution of the device
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // Preferences/Updates 
        app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = app_preferences.edit();
        // teachmode gets its default of true only on the first run, so a value the user changed
        // later is kept.
        if(!app_preferences.contains("teachmode")) {
    		editor.putBoolean("teachmode", true);
    		editor.commit();        	
        }
        // sonymode is forced to "1" on every launch for any package other than these two and the
        // pro apps.
        if(!this.getPackageName().equals("com.v1.v1golf2") && !Utils.isProApp(this) 
        		&& !this.getPackageName().equals("com.v1.v1sports")) {
    		editor.putString("sonymode", "1");
    		editor.commit();
        }

		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
				
		createV1Directory();
		
		// Must be read before doAfterAffiliate, which builds the splash path from it.
		myDirectory = application.getStorageDirectory();
		
		// The ANDROID_ID is sent in the registration URL; it stays null if the lookup throws.
		try {
			aid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		} 
		catch(Exception e) {}			
		
		// Runs last because it needs myDirectory and the inflated layout.
		doAfterAffiliate();
    }	

	@Override
	protected void onDestroy() {
		
		// Puts back the uncaught-exception handler that was in place before initialize() and drops
		// the reporter.
		mDamageReport.restoreOriginalHandler();
		mDamageReport = null;
		
		try {
		if(bitmapx != null) {
		    bitmapx = null;
		}
		} catch(Exception e) {e.printStackTrace();}
	
		System.gc();        		
		
		super.onDestroy();
    }		
    
    @Override
	protected void onPause() {
		super.onPause();
		// Pending redirects are cancelled so leaving the screen does not start Dashboard in the
		// background; pausedFlag makes onResume post a new one.
		pausedFlag = true;
		if(mHandler_Redirect!=null) {
			mHandler_Redirect.removeCallbacksAndMessages(null);
		}
    }
    
    @Override
	protected void onNewIntent(Intent myIntent) {
    	newIntentFlag = true;
    	if(myIntent!=null) {
    		// An "Inject" intent reruns doAfterAffiliate and so starts another BootUp; every other
    		// intent, including a null one, goes to redirectFunction.
    		String meth = myIntent.getStringExtra("methodName"); 
    		if(meth!=null && meth.equals("Inject")) {
	    		doAfterAffiliate();
    		}
    		else {
    			redirectFunction(myIntent);
    		}
    	}
    	else {
    		redirectFunction(myIntent);
    	}
    	super.onNewIntent(myIntent);
	}
    
    @Override
	protected void onResume() {
		super.onResume();

		try {
	    // Preferences are reread so that logins made elsewhere, for example in the browser flow,
	    // are seen by the next BootUp run.
	    app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    editor = app_preferences.edit();
	    Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");        
    	
    	// Redirect is posted only when (no new intent or no inject) and (inject or paused). First
    	// launch: all flags false, nothing is posted here and BootUp posts instead. Returning from
    	// the browser: injectFlag and pausedFlag are true, newIntentFlag false, so it posts. After
    	// an Inject intent both newIntentFlag and injectFlag are true, so it skips.
    	if(!newIntentFlag || !injectFlag) {
			
	    	if((injectFlag || pausedFlag)) {
	    		mHandler_Redirect.postDelayed(new Runnable() {
	    			@Override
	    			public void run() {
	   	        		Intent h = new Intent(SplashScreen.this, Dashboard.class);
	   	        		if(theData != null) {
	   	        			h.putExtras(extras);
	   	        			h.setData(theData);
		    	        }
	    				SplashScreen.this.startActivity(h);
	    				SplashScreen.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	    				finish();
	    			}			
	    		}, 2500L);		
	    	}
    	}
		} 
		catch(Exception e) {
		}
    }

    
    @Override
	public void onStart() {
        super.onStart();
        
	    FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }
    
    @Override
	public void onStop() {
    	try {
    	super.onStop();

        // Stop the analytics tracking
	    FlurryAgent.onEndSession(this);
    	} catch(Exception e) {}
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Search key events are swallowed
    	boolean result = false;
    	try {
	    	// The search key is neither dispatched nor consumed and returns false; any exception
	    	// while dispatching also yields false.
	    	if (event.getKeyCode() != KeyEvent.KEYCODE_SEARCH) {
	    		result = super.dispatchKeyEvent(event);
	    	}
    	} catch(Exception e) {
    	}
        return result;
    }
    
    @Override
    public boolean onSearchRequested() {
        boolean result = false;
    	app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Login_String = app_preferences.getString("LoggedInUser", "0");
        Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0"); 
        
        // Search is refused with a toast only when both login strings are "0"; otherwise the
        // normal search request runs.
        if((Login_String.equals("0")) && (Login_String2.equals("0"))) {
        	Toast.makeText(getApplicationContext(), getString(R.string.search_login), Toast.LENGTH_SHORT).show();
        }
        else {
        	result = super.onSearchRequested();
        }
        return result;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back scans running processes; if the listed package is running the activity finishes,
        // otherwise the home screen is started and this activity stays alive. Other keys return
        // false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        listPackages2();
	        if (Korean) {
	        	finish();
	        } else {
	        	// Go to the home screen instead of closing
	    		Intent setIntent = new Intent(Intent.ACTION_MAIN);
	    		setIntent.addCategory(Intent.CATEGORY_HOME);
	    		setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		startActivity(setIntent);
        	}
        }
        else
        	result = false;
        return result;
    }
    
    /**
     * Takes the first account of type "com.google"; returns only the local part when the domain is
     * gmail.com, otherwise the whole address, and null when there are no accounts.
     */
    public String getUsername(){
	    AccountManager manager = AccountManager.get(this);
	    Account[] accounts = manager.getAccountsByType("com.google");
	    List<String> possibleEmails = new LinkedList<String>();
	
	    for (Account account : accounts) {
	      possibleEmails.add(account.name);
	    }
	
	    String email = null;
	    if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
	        email = possibleEmails.get(0);
	        String[] parts = email.split("@");
	
	        if(parts.length>0 && parts[0] != null) {
	        	if(parts[1].equals("gmail.com"))
	        		return parts[0];
	        	else
	            	return email;
	        }
	        else
	            return null;
	    }
	    else
	    	return null; 
    }
    
    private void listPackages2() {
        ArrayList<PInfo> apps = getRunningApps(false);
        final int max = apps.size();
        for (int i=0; i < max; i++) {
        	// Matches the exact process name; Korean is never reset to false once set.
        	if(apps.get(i).pname.equals("kr.co.sorf.allinonegolf")) {
        		Korean = true;
        	}
        }
    }
    
    /**
     * Builds one PInfo per running process, holding only its process name.
     */
    private ArrayList<PInfo> getRunningApps(boolean getSysPackages) {
        ArrayList<PInfo> res = new ArrayList<PInfo>();
        ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> packs = am.getRunningAppProcesses();
 
        for(int i = 0; i < packs.size(); i++) {
        	ActivityManager.RunningAppProcessInfo p = packs.get(i);
        	PInfo newInfo = new PInfo();
        	newInfo.pname = p.processName;
        	res.add(newInfo);
        }
        return res; 
    }
    
    class PInfo {
        private String pname = "";
    }
    
    private void doAfterAffiliate() {
        // See if a custom splash screen is already stored
        app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults are "" for AcademyID and "0" for SplashVersion; the version is later sent as a
        // query parameter to the splash service.
        currentAcademyID = app_preferences.getString("AcademyID", "");
        currentSplashVersion = app_preferences.getString("SplashVersion", "0");
        
        newSplash = myDirectory+"/v1golf/Android/data/" + getPackageName() + "/files/" + currentAcademyID + "_splash.png";
    	File newSplashFile = new File(newSplash);
    	
		// The cached bitmap is only decoded when none is held or it was recycled, so a rerun from
		// onNewIntent reuses the image already loaded.
		if(newSplashFile.exists()) {
			if(bitmapx == null || bitmapx.isRecycled()) {
				bitmapx = BitmapFactory.decodeFile(newSplash);
			}
			
        	//set custom splash here
			ImageView splashImage = (ImageView) findViewById(R.id.picture);
			try {
				splashImage.setImageBitmap(bitmapx); 
			} catch(Exception e) {e.printStackTrace();}
		}
    	
		try {
        	// Runs on THREAD_POOL_EXECUTOR so it is not queued behind other AsyncTasks; if
        	// starting it throws, the exception is swallowed and no redirect is scheduled from
        	// BootUp.
        	new BootUp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]); 
		} catch(Exception e) {}
    }
    
    /**
     * Returns 0 when online and the registration page was opened, 1 when offline, and 2 when
     * online but no page was opened; only 2 goes on to the store build and splash fetch.
     */
    private class BootUp extends AsyncTask<String, Void, Integer> {
    	@Override
        protected Integer doInBackground(String... args) {		
    		int continueDIB = 0;
    		Boolean hasActiveInternets = hasActiveInternetConnection(SplashScreen.this);
    		if(hasActiveInternets) {
    			app_preferences = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this);
    			String currentAffiliate = app_preferences.getString("AffiliateID", "");
    			// injectTry is saved after the page opens, so the page is opened at most once
    			// while the preference exists, and only when AffiliateID is still empty.
    			boolean injectTryFlag = app_preferences.getBoolean("injectTry", false);
                if(!injectTryFlag) {
	                //if the affiliate hasn't been set
                	if(currentAffiliate.equals("")) {
	                	try {
                			Intent myIntent = new Intent(Intent.ACTION_VIEW, 
                					Uri.parse("https://secure.app-service.example/android/inject.asp?AppID="+
        							myPackageName+"&id="+aid+"&un="+
        							app_preferences.getString("userAccount", null)));
	                		myIntent.setFlags(
	                				Intent.FLAG_FROM_BACKGROUND | 
	                		        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | 
	                		        Intent.FLAG_ACTIVITY_NO_HISTORY);
	                		startActivity(myIntent);	                		
		    				if(dialog != null && dialog.isShowing()) {
		    					dialog.dismiss();
		    				}
		    				// The flag is committed only after startActivity succeeds; any failure
		    				// falls through to result 2 so start-up continues.
		    				editor.putBoolean("injectTry", true);
		    				editor.commit();	    				
		    				injectFlag = true;
					    } catch(ActivityNotFoundException ex) {
					    	ex.printStackTrace();
					    	continueDIB = 2;
					    } catch(Exception e) {
					    	e.printStackTrace();
					    	continueDIB = 2;
					    }
	                }
	                else {
	                	continueDIB = 2;
	                }
                }
                else {
                	continueDIB = 2;
                }
    		}
    		else {
    			continueDIB = 1;
    		}

			if(continueDIB>0) {
		    	if(continueDIB==2) {
	        		// The store build starts only when either login string is not "0", using the
	        		// values read in onCreate or onResume.
	        		if(((!Login_String.equals("0")) || (!Login_String2.equals("0")))) {     					
						try {			
		                	new BuildStore().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[] {});
						} catch(Exception ignored) {} 
	        		}

	            	// Fetch the custom splash screen
	        			if(!currentAcademyID.equals("")) {
			        		Boolean found_image = true;
							String SplashURL = null;
			    			String SplashVersion = null;
			    			try {
								// Connect timeout is 2 seconds and read timeout 30 seconds; any
								// failure leaves SplashURL null so the cached file is used
								// instead.
								URL myURL = new URL("https://secure.app-service.example/android/splashscreen.asp?AppVersion=38&AcademyID="+currentAcademyID+"&SplashVersion="+currentSplashVersion);
								URLConnection ucon = myURL.openConnection();
								ucon.setConnectTimeout(2000);	// 2 seconds
								ucon.setReadTimeout(30000);
								InputStream is = ucon.getInputStream();
								try {
					        	BufferedInputStream bis = new BufferedInputStream(is);
								BufferedReader br = new BufferedReader(new InputStreamReader(bis));
								String responseStr;
								String[] splitArray;
								while ((responseStr = br.readLine()) != null) {
									// Each response line is split on "=", keeping the text between
									// the first and second "="; for example "SplashVersion=3"
									// yields "3".
									splitArray = responseStr.split("=");
									if(splitArray[0].equals("SplashVersion")) {
										SplashVersion = splitArray[1];
									}
									else if(splitArray[0].equals("SplashURL")) {
										if(splitArray.length>1) {
											SplashURL = splitArray[1];
										}
									}
								}
		    					br.close();
		    					bis.close();
								} finally {
									is.close();
								}
							} catch(Exception e) {
								e.printStackTrace();
							}
							
							// With a URL the image is downloaded, decoded and written as PNG to
							// newSplash, and SplashVersion is saved only if the file exists
							// afterwards; without one an existing cached file is decoded again.
							if(SplashURL!=null) {
								URL urlz = null;
					        	try {
					        		urlz = new URL(SplashURL);
					        	} catch(Exception e) {
					        	}
								try {
								       InputStream imageStream = urlz.openStream();
								       try {
								           bitmapx = BitmapFactory.decodeStream(imageStream);
								       } finally {
								           imageStream.close();
								       }
								} catch(Exception e) {found_image = false;}					
								
								if(found_image) {
									try {
										FileOutputStream splashOut = new FileOutputStream(newSplash);
										try {
											bitmapx.compress(Bitmap.CompressFormat.PNG, 75, splashOut);
										} finally {
											splashOut.close();
										}
									}
									catch(Exception e) {
										e.printStackTrace();
									}
									//confirm file was created okay
					        		File newSplashFile = new File(newSplash);
					        		if(newSplashFile.exists()) {
							        	setSplash_Flag = true;
						        		// Save Splash Version
									    editor.putString("SplashVersion", SplashVersion);
									    editor.commit();
					        		}
								}
							}
							else {
								File newSplashFile = new File(newSplash);
								if(newSplashFile.exists()) {
									bitmapx = BitmapFactory.decodeFile(newSplash);
						        	setSplash_Flag = true;
								}
							}
	        			}
			    }
	        	// Runs for both result 1 and result 2, so offline starts also get these files.
	        	createNoMedia();
				createScreenshotHTML();			    
			}
		    return continueDIB;
    	}

		@Override
        protected void onPostExecute(Integer result) {
			try {
			if(dialog!=null) {
				if(dialog.isShowing()) {
					dialog.dismiss();
				}			
			}			
			} catch(Exception e) {}
		    	if(result>0) {
			    	if(result==2) {
			    		if(Build.VERSION.SDK_INT>=8) {
			    		}
			    	}

			    	if(setSplash_Flag) {
						ImageView splashImage = (ImageView) findViewById(R.id.picture);
						if(bitmapx != null && !bitmapx.isRecycled()) {
							try {
								splashImage.setImageBitmap(bitmapx);
							} catch(Exception e) {e.printStackTrace();}
						}
			    	}
			    	else {
			    		if (copyright!=null) {
			    			copyright.setVisibility(View.VISIBLE);
			    		}
			    	}
			    	
			        // current_PaidFlag is refreshed from preferences, defaulting to true when
			        // never stored.
			        current_PaidFlag = app_preferences.getBoolean("PaidFlag", true);
	    			
	    			// The 2500 ms delay keeps the splash visible; onPause cancels this post if the
	    			// user leaves first.
	    			mHandler_Redirect.postDelayed(new Runnable() {
	    				public void run() {
	    	        		Intent h = new Intent(SplashScreen.this, Dashboard.class);
	    	        		if(theData != null) {
		    	    			h.putExtras(extras);
		    	    			h.setData(theData);
			    	        }
	    					SplashScreen.this.startActivity(h);
	    					SplashScreen.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	    					finish();
	    				}			
	    			}, 2500L);
		    	}
		    	else {
	    			copyright.setVisibility(View.VISIBLE);	
		    	}
        }
    }
    
    /**
     * Fetches a push key from the server for the id passed as strings[0], keeping the last line of
     * the response; an empty result starts a C2DM registration, otherwise the key is stored only
     * when it differs from the saved one.
     */
    private class C2DMStuff extends AsyncTask<String, String, String> {
    	@Override
    	protected String doInBackground(String... strings) {
    		URLConnection ucon;
    		String myKey="";
    		try {
		    	URL myURL = new URL("https://secure.app-service.example/android/c2dm_getkey.asp?Product="+ Build.PRODUCT+"&Package="+getPackageName()+"&AID="+strings[0]);
		    	ucon = myURL.openConnection();
		    	// One-second connect timeout; any failure leaves myKey as "" and so leads to a
		    	// fresh registration.
		    	ucon.setConnectTimeout(1000);
		    	ucon.setReadTimeout(30000);
		    	InputStream is = ucon.getInputStream();
		    	BufferedInputStream bis = new BufferedInputStream(is);
		    	BufferedReader br = new BufferedReader(new InputStreamReader(bis, "UTF-8"), 8192);
		    	String strLine;
		
		        while ((strLine = br.readLine()) != null)   {
		    	  // Keep the last line as the key
		    		myKey =  strLine;
		        }
		
		    	br.close();
		    	bis.close();
		    	is.close();
		    } 
			catch(Exception ex) {
			}
    	
    		return myKey;
    	}
    	
    	@Override
    	protected void onPostExecute(String result) {
	    	if(result.equals("")) {
				try {
					Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
					registrationIntent.putExtra("app", PendingIntent.getBroadcast(SplashScreen.this, 0, new Intent(), 0));
					registrationIntent.putExtra("sender", "push-sender@mail.example");
					startService(registrationIntent);
				} 
				catch(Exception e2) {} 				
	    	}
	    	else {
	    		app_preferences = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this);
	    		String c2dm = app_preferences.getString("c2dmRgistrationKey", "");
	    		if(!c2dm.equals(result)) {
		    		editor.putString("c2dmRgistrationKey", result);
		    		editor.commit();	    			
	    		}
	    	}
		}
    }
    
    /**
     * Calls application.buildStore(false) on a pool thread, ignoring any exception; it returns
     * null and its onPostExecute does nothing.
     */
    private class BuildStore extends AsyncTask<URL, Integer, Long> {
    	@Override
    	protected Long doInBackground(URL... urls) {
    		
			try {
				application.buildStore(false);
			} catch(Exception ex) {}
    	
    		return null;
    	}
    	@Override
    	protected void onPostExecute(Long result) {
		}
    }    
}
