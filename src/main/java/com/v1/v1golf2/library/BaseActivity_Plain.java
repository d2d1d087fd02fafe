/*
 * Base activity that sets the theme and action bar, records whether it was opened from the
 * dashboard, and listens for a "kill" broadcast that finishes it. Home and, in some cases, Back
 * start the dashboard and send that broadcast, so every open activity built on this class closes
 * at once. It also offers helpers that create the app's folder under the storage directory, reset
 * login and cache state when that folder is new, and write a .nomedia file and two HTML pages that
 * wrap screenshot images.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class BaseActivity_Plain extends Activity {
	private V1GolfLib application;

	/**
	 * Set from the "fromDash" extra in onCreate; it decides whether Back returns to the dashboard.
	 */
	private Boolean fromDash = false;
	private Boolean fromSonyApp = false;

	private KillReceiver mKillReceiver;
	
	public void setFromSonyApp(Boolean value)
	{
		fromSonyApp = value;
	}
	
	public Boolean getFromSonyApp()
	{
		return fromSonyApp;
	}

	public void setFromDash(Boolean value)
	{
		fromDash = value;
	}

	public Boolean getFromDash()
	{
		return fromDash;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) // 11 and above
		{
			
			// Only packages that are not in Consts.appsWithCutomTheme get Theme_Holo.
			if (!Consts.appsWithCutomTheme.contains(getPackageName()))
			{
				setTheme(android.R.style.Theme_Holo);
			}
			final ActionBar actionBar = getActionBar();
			if (actionBar != null)
			{
				actionBar.setDisplayUseLogoEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

		}
		

		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			// getBoolean gives false when the extra is absent, so activities not launched with it
			// count as not from the dashboard.
			setFromDash(extras.getBoolean("fromDash"));
		}
		
		application = (V1GolfLib) this.getApplication();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Wrapped because the receiver may be null or not registered, such as when onResume
			// never ran, and unregisterReceiver then throws.
			this.unregisterReceiver(mKillReceiver);
		} catch (Exception e)
		{

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Registers once per instance; later resumes keep the same receiver.
		if (mKillReceiver == null)
		{
			mKillReceiver = new KillReceiver();
			this.registerReceiver(mKillReceiver, IntentFilter.create("kill", "text/plain"));
		}
	}

	private final class KillReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Goes back to the dashboard only when launched from it, not flagged as from the Sony app,
		// not a CaptureVideo3 screen, and the dashboard reports no main activity open.
		if (Dashboard.mainActivityIsOpen() == false && getFromDash() && getFromSonyApp() == false && getLocalClassName().contains("CaptureVideo3") == false)
		{
			Intent z = new Intent(this, Dashboard.class);
			z.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(z);
			 
			
			// The "kill" broadcast with type text/plain matches the filter each instance
			// registers, so every such activity finishes, this one included.
			Intent z2 = new Intent("kill");
			z2.setType("text/plain");
			sendBroadcast(z2);
			
			
		}
		else if(getFromSonyApp())
		{
			// Sony-app launches return to the capture screen with a flag that marks where they
			// came from, instead of the dashboard.
			Intent z = new Intent(this, CaptureVideo3.class);
			z.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			z.putExtra("fromSonyCamApp", true);
			startActivity(z);
			
			
			
		}
		// Runs in every branch, so this activity always finishes here, after any redirect has
		// started.
		super.onBackPressed();

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// Home button was pressed... kill activity, and set up dashboard again

			Intent z = new Intent(this, Dashboard.class);
			z.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(z);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			Intent z2 = new Intent("kill");
			z2.setType("text/plain");
			sendBroadcast(z2);

			break;

		}

		// Returns true for every item, so no menu item falls through to the default handling.
		return true;
	}

	public void checkExternalSD()
	{
		application = (V1GolfLib)this.getApplication();
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = app_preferences.edit();
		String myDirectory = application.getStorageDirectory();
		if (myDirectory.contains("external_sd"))
		{
			// Drops the trailing folder name when the path ends in it: "/mnt/sdcard/external_sd"
			// loses its last 12 characters and becomes "/mnt/sdcard"; a path ending "sdcard-ext"
			// loses 4, so "/mnt/sdcard-ext" becomes "/mnt/sdcard".
			myDirectory = myDirectory.substring(0, myDirectory.length() - 12);
		} else if (myDirectory.contains("sdcard-ext"))
		{
			myDirectory = myDirectory.substring(0, myDirectory.length() - 4);
		} else
			myDirectory = "/mnt/sdcard";

		File screenshotDirectory = new File(myDirectory + "/v1golf/Android/data/" + this.getPackageName() + "/files/");
		if (screenshotDirectory.exists())
		{
			File[] directoryContents = screenshotDirectory.listFiles();
			long result = 0;
			// Sums only the top-level entries; subfolders count by their own length, not by what
			// they contain.
			for (File file : directoryContents)
			{
				result = result + file.length();
			}
			// More than 1000 bytes of existing files sets UseInternal; external_sd is set whenever
			// the folder exists, whatever its size.
			if (result > 1000)
				editor.putBoolean("UseInternal", true);

			editor.putBoolean("external_sd", true);
			editor.commit();
		}
	}

	public void createV1Directory()
	{
		application = (V1GolfLib)this.getApplication();
		application.getStorageDirectory();
		int internalCode = application.getHasInternalCode();
		
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = app_preferences.edit();
		Boolean external_sd = app_preferences.getBoolean("external_sd", false);
		
		// The external card is checked only when the internal code is neither 1 nor 2 and the
		// external_sd flag is not yet stored.
		if (internalCode != 1 && internalCode != 2 && !external_sd)
		{
			checkExternalSD();
		}

		String myDirectory = application.getStorageDirectory();
		Boolean nonRemovable = application.getNonRemovableFlag();
		
		File screenshotDirectory = new File(myDirectory + "/v1golf/Android/data/" + this.getPackageName() + "/files/");

		// Preferences and tables are reset only when the folder is first created; if mkdirs fails
		// nothing is reset.
		if (!screenshotDirectory.exists())
		{
			if (Environment.getExternalStorageState().equals("mounted") || nonRemovable)
			{
				if (!screenshotDirectory.mkdirs())
					return;
				

				// Zeroing these hashes and logging the user out marks any cached data as stale for
				// the new folder.
				editor.putInt("lockerHash", 0);
				editor.putInt("modelsDrillsHash", 0);
				editor.putInt("tipsHash", 0);
				editor.putString("LoggedInUser", "0");
				editor.putString("LoggedInUser_ISA", "0");
				editor.commit();
				
				
				// Clears the four content-provider tables through this package's own authority, so
				// stored records do not point into a folder that no longer holds their files.
				this.getContentResolver().delete(Uri.parse("content://" + this.getPackageName() + ".library.db/delete_all_capimp/"), null, null);
				this.getContentResolver().delete(Uri.parse("content://" + this.getPackageName() + ".library.db/delete_all_modeldrill/"), null, null);
				this.getContentResolver().delete(Uri.parse("content://" + this.getPackageName() + ".library.db/delete_all_swing/"), null, null);
				this.getContentResolver().delete(Uri.parse("content://" + this.getPackageName() + ".library.db/delete_all_queue/"), null, null);
				
			}
		}
	}

	public void createNoMedia()
	{
		
		application = (V1GolfLib) this.getApplication();
		String myDirectory = application.getStorageDirectory();
		Boolean nonRemovable = application.getNonRemovableFlag();
		// An empty .nomedia file makes the Android media scanner skip this folder, so its images
		// stay out of the gallery.
		File screenshotNoMedia = new File(myDirectory + "/v1golf/Android/data/" + this.getPackageName() + "/files/" + ".nomedia");

		if (!screenshotNoMedia.exists())
		{
			if (Environment.getExternalStorageState().equals("mounted") || nonRemovable)
			{
				try
				{

					// write .nomedia file
					FileWriter f = new FileWriter(myDirectory + "/v1golf/Android/data/" + this.getPackageName() + "/files/" + ".nomedia");
					f.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}

			}
		}
	}

	public void createScreenshotHTML()
	{
		application = (V1GolfLib) this.getApplication();
		String myDirectory = application.getStorageDirectory();
		Boolean nonRemovable = application.getNonRemovableFlag();
		File analyzescreenshot = new File(myDirectory + "/v1golf/Android/data/" + this.getPackageName() + "/files/" + "screenshot.html");
		File key_frames = new File(myDirectory + "/v1golf/Android/data/" + this.getPackageName() + "/files/" + "key_frames.html");

		// Each page is written only if missing, and only when external storage is mounted or the
		// storage is marked non-removable.
		if (!analyzescreenshot.exists())
		{
			if (Environment.getExternalStorageState().equals("mounted") || nonRemovable)
			{
				try
				{

					// write screenshot.html file
					FileWriter f = new FileWriter(myDirectory + "/v1golf/Android/data/" + this.getPackageName() + "/files/" + "screenshot.html");
					// The page shows screenshot.jpg from the same folder at a fixed 480x800 size.
					f.write("<p align=\"center\"><img height=\"800\" width=\"480\" src=\"" + myDirectory + "/v1golf/Android/data/"
							+ this.getPackageName() + "/files/" + "screenshot.jpg\"></p>");
					f.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}

			}
		}

		if (!key_frames.exists())
		{
			if (Environment.getExternalStorageState().equals("mounted") || nonRemovable)
			{
				try
				{

					// write key_frames.html file
					FileWriter f = new FileWriter(myDirectory + "/v1golf/Android/data/" + this.getPackageName() + "/files/" + "key_frames.html");
					f.write("<p align=\"center\"><img height=\"800\" width=\"480\" src=\"" + myDirectory + "/v1golf/Android/data/"
							+ this.getPackageName() + "/files/" + "key_frames.jpg\"></p>");
					f.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}

			}
		}
	}

	
}
