/*
 * initialize installs it as the process-wide default handler and remembers the one before.
 * restoreOriginalHandler puts that back only while this handler is still the default, so a handler
 * installed later is not displaced. Each report starts with the time, package, device model, API
 * level and thread name, followed by the trace.
 */
package com.v1.v1golf2.library;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Date;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

/**
 * Crash reporter. While installed, an uncaught exception's stack trace is logged and appended to
 * crash_report.txt in the app's files directory, then passed on to the handler that was installed
 * before.
 */
public class PostMortemReportExceptionHandler implements UncaughtExceptionHandler {
	private static final String REPORT_FILE = "crash_report.txt";

	private final Activity mActivity;
	private UncaughtExceptionHandler mOriginalHandler;

	public PostMortemReportExceptionHandler(Activity activity) {
		mActivity = activity;
	}

	public void initialize() {
		mOriginalHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void restoreOriginalHandler() {
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(mOriginalHandler);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		// Throwable is caught so that a failure while building or writing the report still lets
		// the crash reach the original handler.
		try {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			String report = new Date() + " " + mActivity.getPackageName() + " on " + Build.MODEL
					+ " (API " + Build.VERSION.SDK_INT + "), thread " + thread.getName() + "\n" + trace + "\n";
			Log.e("V1", "Uncaught exception:\n" + report);
			// true appends, so reports from several crashes build up in one file.
			FileWriter out = new FileWriter(new File(mActivity.getFilesDir(), REPORT_FILE), true);
			try {
				out.write(report);
			} finally {
				out.close();
			}
		} catch (Throwable t) {
		}
		// Null when no default handler was set before initialize.
		if (mOriginalHandler != null) {
			mOriginalHandler.uncaughtException(thread, e);
		}
	}
}
