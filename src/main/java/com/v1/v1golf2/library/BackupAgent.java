package com.v1.v1golf2.library;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class BackupAgent extends BackupAgentHelper {
	// Key of the shared preferences backup helper
	static final String PREFS_BACKUP_KEY = "mah_prefs";

	static final String STORED_BACKUP_KEY = "mah_files";

	// Allocate a helper and add it to the backup agent
	@Override
	public void onCreate()
	{
		// Default SharedPreferences are stored under packageName + "_preferences", so this backs
		// up the preferences the app reads through getDefaultSharedPreferences.
		String PREFS = getPackageName() + "_preferences";
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
		addHelper(PREFS_BACKUP_KEY, helper);
	}

}
