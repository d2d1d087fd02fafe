package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebService;
import standin.WebServiceState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class UploadTest {

	private WebServiceState state;

	@Before
	public void patLoggedIn() throws Exception {
		state = WebService.start().state();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LoggedInUser", "1001").putString("LoggedInUser_ISA", "2001").commit();
	}

	/** A captured swing with its thumbnail and voice memo, open in the analyser as the locker opens it. */
	static AnalyzeActivity swingInTheAnalyser(String id) throws Exception {
		String name = AnalyzeTest.video(id + ".mp4");
		TrimTest.clip(AnalyzeTest.filesDir() + name);
		Bitmap thumb = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(AnalyzeTest.filesDir() + id + ".jpg")) {
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		Files.write(new File(AnalyzeTest.filesDir() + id + ".caf").toPath(), "caff memo".getBytes("US-ASCII"));
		Rows.insert("create_video", "SwingID", id, "Path", name, "SwingType", "2", "AcademyID", "V1GA", "Downloaded_Flag", "1");
		return AnalyzeTest.analyser(AnalyzeTest.opening(name).putExtra("swing_id", id)).get();
	}

	static AlertDialog dialogWith(String item) {
		AppStart.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && d.getListView() != null
					&& shadowOf(d).getItems() != null && java.util.Arrays.asList(shadowOf(d).getItems()).toString().contains(item);
		}, 15000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void choose(AlertDialog dialog, String item) {
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(item)) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(item + " not offered");
	}

	/** Upload from the analyser: academy, then instructor; returns the UploadVideo the choice starts. */
	static UploadVideo sendToSamCoach(AnalyzeActivity analyser) {
		analyser.findViewById(R.id.analyze_upload).performClick();
		Intent upload = shadowOf(analyser).getNextStartedActivity();
		Upload choose = Robolectric.buildActivity(Upload.class, upload).setup().get();
		choose(dialogWith("Fairway Academy"), "Fairway Academy");
		choose(dialogWith("Sam+Coach"), "Sam+Coach");
		Intent send = shadowOf(choose).getNextStartedActivity();
		assertEquals(UploadVideo.class.getName(), send.getComponent().getClassName());
		return Robolectric.buildActivity(UploadVideo.class, send).setup().get();
	}

	@Test
	public void aSwingSentToAnInstructorReachesTheFtpAndIsRegistered() throws Exception {
		AnalyzeActivity analyser = swingInTheAnalyser("1700000100");
		long size = new File(AnalyzeTest.filesDir() + "1700000100.mp4").length();
		UploadVideo upload = sendToSamCoach(analyser);
		AppStart.waitFor(upload::isFinishing, 30000);

		WebServiceState.LockerVideo sent = state.lockers.get("2001").get(state.lockers.get("2001").size() - 1);
		assertEquals("Sam Coach", sent.Instructor);
		assertEquals("1", sent.StatusID);
		assertEquals("5", sent.Academy);
		File store = new File("target/standin-store/SwingStore/");
		assertEquals(size, new File(store, sent.Path).length());
		assertEquals("caff memo", new String(Files.readAllBytes(new File(store, sent.SwingID + ".caf").toPath()), "US-ASCII"));
		assertEquals("1", Rows.value("fetch_swing_swingid/" + sent.SwingID + "/5", "StatusID"));
		assertEquals(size, new File(AnalyzeTest.filesDir() + sent.Path).length());
	}

	@Test
	public void aFileTheFtpRefusesIsNotRegistered() throws Exception {
		AnalyzeActivity analyser = swingInTheAnalyser("1700000101");
		int lockerSize = state.lockers.get("2001").size();
		long registered = WebService.start().log().stream().filter(l -> l.contains("newupload.asp")).count();
		state.ftpRefuse = true;
		try {
			UploadVideo upload = sendToSamCoach(analyser);
			AppStart.waitFor(upload::isFinishing, 30000);
		} finally {
			state.ftpRefuse = false;
		}
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ftp_error), ShadowToast.getTextOfLatestToast());
		assertEquals(lockerSize, state.lockers.get("2001").size());
		assertEquals(registered, WebService.start().log().stream().filter(l -> l.contains("newupload.asp")).count());
	}
}
