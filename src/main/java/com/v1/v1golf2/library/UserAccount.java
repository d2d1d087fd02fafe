/*
 * Lets the user pick one of the device's Google accounts and saves the choice in the default
 * shared preferences under "userAccount", where V1GAContactMe.getUsername reads it back.
 * getUsernames supplies the names, and onCreate lists them in a dialog. Picking an item writes the
 * preference and finishes the activity. Cancelling or pressing the negative button finishes it
 * without writing. When there are no accounts, no dialog is built.
 */
package com.v1.v1golf2.library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.flurry.android.FlurryAgent;

import java.util.LinkedList;
import java.util.List;

public class UserAccount extends BaseActivity {

	private SharedPreferences app_preferences;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The editor is kept in a field so the item click listener can write and commit the chosen
		// account later.
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = app_preferences.edit();
		FlurryAgent.onPageView();
		final List<String> userAccounts = getUsernames();

		if (userAccounts != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.select_account_title));
			builder.setCancelable(true);
			DialogInterface.OnCancelListener onCancelListener = new 
					DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					UserAccount.this.finish();
				}
			};
			builder.setOnCancelListener(onCancelListener);
			builder.setNegativeButton(R.string.cancel, 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					UserAccount.this.finish();
				}
			});
			builder.setItems(userAccounts.toArray(new CharSequence[userAccounts.size()]), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) { 
					String userAccount = null;
					String email = userAccounts.get(item); 
					String[] parts = email.split("@");
					// gmail addresses are stored without the domain
					if (parts.length > 0 && parts[0] != null) {
						if ( parts[1].equals("gmail.com") ) {
							userAccount = parts[0]; 
						} else {
							userAccount = email;
						}

					}
					// If the parts check fails, userAccount stays null and null is what gets
					// committed.
					editor.putString("userAccount", userAccount);
					editor.commit();
					UserAccount.this.finish();
				}
			});

			AlertDialog accountAlert = null;

			if (accountAlert == null) {
				accountAlert = builder.create();
				try {
					// The dialog is shown only while the activity is not finishing, and any
					// exception from show is swallowed.
					if (!isFinishing()) {
						accountAlert.show();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Gets the names of the Google accounts on the device.
	 *
	 * @return list of account names or null, if none found
	 */
	public List<String> getUsernames() {
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		List<String> possibleEmails = new LinkedList<String>();

		for (Account account : accounts) {
			possibleEmails.add(account.name);
		}

		// An empty list becomes null, which is the value onCreate tests to skip the dialog.
		if (!possibleEmails.isEmpty()) {
			return possibleEmails;
		} else {
			return null;
		}
	}

	public void onStart() {
	    super.onStart();
	    // Starts the analytics session here, paired with the end of the session in onStop.
	    FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}
	public void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}	
}
