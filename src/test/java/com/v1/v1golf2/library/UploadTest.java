/*
 * Drives a captured swing from the analyser to an instructor under Robolectric and checks what the
 * web service recorded. Robolectric only records the activities an app starts, so each test builds
 * the next screen itself from the intent the previous one started. The route runs from the
 * analyser to Upload, then either straight to UploadVideo, or through InstructorProfile, whose
 * result Upload receives before it starts UploadVideo or Billing. The state field is taken from
 * WebService.start() before each test and is read for the locker list, accounts and the ftpRefuse
 * switch. The service's request log shows whether newupload.asp was called.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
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
		// Logs in account 1001 with ISA 2001 before each test; uploads are checked against the ISA
		// (owner "2001"). The card-less and academy-search tests switch to 1002/2002 by writing
		// the same keys again.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LoggedInUser", "1001").putString("LoggedInUser_ISA", "2001").commit();
	}

	/** A captured swing with its thumbnail and voice memo, open in the analyser as the locker opens it. */
	static AnalyzeActivity swingInTheAnalyser(String id) throws Exception {
		return swingInTheAnalyser(id, "V1GA");
	}

	/**
	 * Writes under filesDir the files the analyser and upload read: the clip, a 32x24 JPEG
	 * thumbnail as <id>.jpg and a memo as <id>.caf. It then adds a create_video row (SwingType 2,
	 * marked downloaded) and opens the analyser with swing_id and academy extras; each test needs
	 * its own id, since all of these are keyed by it.
	 */
	static AnalyzeActivity swingInTheAnalyser(String id, String academy) throws Exception {
		String name = AnalyzeTest.video(id + ".mp4");
		TrimTest.clip(AnalyzeTest.filesDir() + name);
		Bitmap thumb = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(AnalyzeTest.filesDir() + id + ".jpg")) {
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		// These bytes are compared verbatim on the server after upload, so the .caf must be sent
		// unchanged.
		Files.write(new File(AnalyzeTest.filesDir() + id + ".caf").toPath(), "caff memo".getBytes("US-ASCII"));
		Rows.insert("create_video", "SwingID", id, "Path", name, "SwingType", "2", "AcademyID", academy, "Downloaded_Flag", "1");
		return AnalyzeTest.analyser(AnalyzeTest.opening(name).putExtra("swing_id", id).putExtra("academy", academy)).get();
	}

	/**
	 * Polls up to 15 s until the newest AlertDialog shows a list whose items, joined as text,
	 * contain item. The wait matches any substring, while choose needs the whole label.
	 */
	static AlertDialog dialogWith(String item) {
		AppStart.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && d.getListView() != null
					&& shadowOf(d).getItems() != null && java.util.Arrays.asList(shadowOf(d).getItems()).toString().contains(item);
		}, 15000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks the first item whose label equals item exactly; a missing label fails the test with
	 * "<item> not offered".
	 */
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

	/** The analyser's Upload button: the screen that asks where the swing goes. */
	static Upload uploadFrom(AnalyzeActivity analyser) {
		analyser.findViewById(R.id.analyze_upload).performClick();
		// The click only records an intent on the analyser's shadow. getNextStartedActivity takes
		// it off the queue, and setup runs Upload through create, start and resume.
		return Robolectric.buildActivity(Upload.class, shadowOf(analyser).getNextStartedActivity()).setup().get();
	}

	/** Upload from the analyser: academy, then instructor; returns the UploadVideo the choice starts. */
	static UploadVideo sendToSamCoach(AnalyzeActivity analyser) {
		Upload choose = uploadFrom(analyser);
		// In Fairway Academy the instructor is listed as "Sam+Coach" and leads straight to
		// UploadVideo with no profile step; the first test expects this academy to be stored as
		// "5".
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

		// The newest locker entry is this upload; it holds owner ISA 2001 rather than account
		// 1001, and instructor "Sam Coach" with a space, though the dialog showed "Sam+Coach".
		WebServiceState.Swing sent = state.lockerVideos.get(state.lockerVideos.size() - 1);
		assertEquals("2001", sent.owner);
		assertEquals("Sam Coach", sent.instructor);
		assertEquals("1", sent.statusId);
		assertEquals("5", sent.academy);
		File store = new File("target/standin-store/SwingStore/");
		assertEquals(size, new File(store, sent.path).length());
		assertEquals("caff memo", new String(Files.readAllBytes(new File(store, sent.swingId + ".caf").toPath()), "US-ASCII"));
		// The local database row, fetched by swing id and academy 5, must carry status 1 too, and
		// the local clip must stay at full size.
		assertEquals("1", Rows.value("fetch_swing_swingid/" + sent.swingId + "/5", "StatusID"));
		assertEquals(size, new File(AnalyzeTest.filesDir() + sent.path).length());
	}

	@Test
	public void aFileTheFtpRefusesIsNotRegistered() throws Exception {
		AnalyzeActivity analyser = swingInTheAnalyser("1700000101");
		refusedByTheFtp(() -> sendToSamCoach(analyser));
	}

	/** The upload screen, opened while the FTP server refuses every file, says so and registers nothing. */
	private void refusedByTheFtp(Callable<UploadVideo> open) throws Exception {
		// Counted before the refusal, so the checks below hold whatever earlier tests registered.
		int lockerSize = state.lockerVideos.size();
		long registered = WebService.start().log().stream().filter(l -> l.contains("newupload.asp")).count();
		// Set before open runs, so every step inside the callable meets the refusing server. The
		// finally clears it even when open or the wait throws, so later tests upload normally.
		state.ftpRefuse = true;
		try {
			UploadVideo upload = open.call();
			AppStart.waitFor(upload::isFinishing, 30000);
		} finally {
			state.ftpRefuse = false;
		}
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ftp_error), ShadowToast.getTextOfLatestToast());
		assertEquals(lockerSize, state.lockerVideos.size());
		assertEquals(registered, WebService.start().log().stream().filter(l -> l.contains("newupload.asp")).count());
	}

	/** The swing sent to Sam Coach of V1GA: his profile is shown, and the card on file is its answer to the upload screen. */
	private static Upload throughSamCoachsProfile(String id) throws Exception {
		Upload choose = uploadFrom(swingInTheAnalyser(id));
		choose(dialogWith("V1 Golf Academy"), "V1 Golf Academy");
		// In V1 Golf Academy the same instructor is listed as "Sam Coach", and choosing him starts
		// InstructorProfile for a result instead of UploadVideo.
		choose(dialogWith("Sam Coach"), "Sam Coach");
		ShadowActivity.IntentForResult asked = shadowOf(choose).getNextStartedActivityForResult();
		InstructorProfile profile = Robolectric.buildActivity(InstructorProfile.class, asked.intent).setup().get();
		// The help button may not exist right after setup, hence the wait; for account 1001,
		// clicking it must set result code 3001.
		AppStart.waitFor(() -> profile.findViewById(R.id.helpButton) != null, 15000);
		profile.findViewById(R.id.helpButton).performClick();
		assertEquals(3001, shadowOf(profile).getResultCode());
		// Upload only moves on once it receives the profile's result, here with null data; its
		// next started activity is the caller's UploadVideo.
		shadowOf(choose).receiveResult(asked.intent, shadowOf(profile).getResultCode(), null);
		return choose;
	}

	/** A V1GA instructor is paid per lesson: their profile is shown first, and a card on file sends the swing. */
	@Test
	public void aSwingForAV1gaInstructorGoesThroughTheirProfile() throws Exception {
		Upload choose = throughSamCoachsProfile("1700000102");

		UploadVideo upload = Robolectric.buildActivity(UploadVideo.class, shadowOf(choose).getNextStartedActivity()).setup().get();
		AppStart.waitFor(upload::isFinishing, 30000);
		WebServiceState.Swing sent = state.lockerVideos.get(state.lockerVideos.size() - 1);
		assertEquals("2001", sent.owner);
		assertEquals("V1GA", sent.academy);
		assertEquals("Sam Coach", sent.instructor);
		// The academy stays "V1GA", so the database row is fetched under V1GA rather than a
		// numeric id.
		assertEquals("1", Rows.value("fetch_swing_swingid/" + sent.swingId + "/V1GA", "StatusID"));
	}

	@Test
	public void withoutACardOnFileTheProfileLeadsToBilling() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LoggedInUser", "1002").putString("LoggedInUser_ISA", "2002").commit();
		Upload choose = uploadFrom(swingInTheAnalyser("1700000103"));
		choose(dialogWith("V1 Golf Academy"), "V1 Golf Academy");
		choose(dialogWith("Alex Pro"), "Alex Pro");
		ShadowActivity.IntentForResult asked = shadowOf(choose).getNextStartedActivityForResult();
		InstructorProfile profile = Robolectric.buildActivity(InstructorProfile.class, asked.intent).setup().get();
		AppStart.waitFor(() -> profile.findViewById(R.id.helpButton) != null, 15000);
		profile.findViewById(R.id.helpButton).performClick();
		shadowOf(choose).receiveResult(asked.intent, shadowOf(profile).getResultCode(), null);

		// For account 1002 the same profile click leads Upload to start Billing for a result, with
		// the account id (not the ISA) and academy V1GA.
		Intent billing = shadowOf(choose).getNextStartedActivityForResult().intent;
		assertEquals(Billing.class.getName(), billing.getComponent().getClassName());
		assertEquals("1002", billing.getStringExtra("AccountID"));
		assertEquals("V1GA", billing.getStringExtra("AcademyID"));
	}

	/** An academy joined on the way: the search adds it to the account and the upload goes on with the swing. */
	@Test
	public void anAcademyFoundInTheSearchIsJoinedAndTheSwingGoesOn() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LoggedInUser", "1002").putString("LoggedInUser_ISA", "2002").commit();
		// The swing is filed under academy 5, and the dialog offers the add-academy entry with its
		// label in parentheses.
		Upload choose = uploadFrom(swingInTheAnalyser("1700000104", "5"));
		choose(dialogWith("(" + choose.getString(R.string.add_academy) + ")"), "(" + choose.getString(R.string.add_academy) + ")");
		AcademySearch search = Robolectric.buildActivity(AcademySearch.class, shadowOf(choose).getNextStartedActivity()).setup().get();
		// The search must list exactly one academy. Clicking row 0 joins it, and peek leaves the
		// started intent in place for the Upload built below.
		AppStart.waitFor(() -> search.getListAdapter().getCount() == 1, 15000);
		search.getListView().performItemClick(null, 0, 0);
		AppStart.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null, 15000);
		assertTrue(state.accountByIsa("2002").academies.contains("5"));

		Upload again = Robolectric.buildActivity(Upload.class, shadowOf(search).getNextStartedActivity()).setup().get();
		// The rebuilt Upload goes straight to the instructor dialog, and its intent still carries
		// academy 5 and the swing's file name.
		choose(dialogWith("Sam+Coach"), "Sam+Coach");
		Intent send = shadowOf(again).getNextStartedActivity();
		assertEquals("5", send.getStringExtra("AssignAcademy"));
		assertEquals("1700000104.mp4", send.getStringExtra("Path"));
	}

	@Test
	public void aFileTheFtpRefusesIsNotRegisteredForAV1gaInstructor() throws Exception {
		// The profile steps run before ftpRefuse is set; only building UploadVideo happens under
		// the refusal.
		Upload choose = throughSamCoachsProfile("1700000105");
		refusedByTheFtp(() -> Robolectric.buildActivity(UploadVideo.class, shadowOf(choose).getNextStartedActivity()).setup().get());
	}
}
