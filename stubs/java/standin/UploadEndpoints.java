// Stand-in for the app's web service (see WebService): the pages of sending swings and lessons and of
// fetching videos. newupload.asp registers a swing whose file came in over FTP (FtpStandIn), vvideoup.asp
// moves one into a student's locker, vanalysis2.asp sends a lesson, _assign2.asp/_myassign2.asp assign
// a locker swing; the academy list and join, instructor profiles and the membership test answer from the
// accounts and academies. Files are served from the storage (StandInStorage) with their Content-Length:
// /SwingStore/<name>, the model host media-a and the encoded-video host media-b (a video once its encode
// job has finished). YouTube's get_video_info (an outside service) answers from the state's videos, whose
// stream the same host serves.
package standin;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.WebService.Reply;
import standin.WebService.Request;

class UploadEndpoints {

	static void register(Map<String, WebService.Endpoint> endpoints) {
		endpoints.put("/newupload.asp", UploadEndpoints::newUpload);
		endpoints.put("/pro/2009/vvideoup.asp", UploadEndpoints::moveToStudent);
		endpoints.put("/vanalysis2.asp", UploadEndpoints::sendLesson);
		endpoints.put("/_assign2.asp", UploadEndpoints::assign);
		endpoints.put("/_myassign2.asp", UploadEndpoints::assign);
		endpoints.put("/android/academies.asp", UploadEndpoints::academies);
		endpoints.put("/android/academies_add.asp", UploadEndpoints::academyAdd);
		endpoints.put("/android/instructor_getinfo.asp", UploadEndpoints::instructorInfo);
		endpoints.put("/academy/include/membership/test.asp", UploadEndpoints::membershipTest);
		endpoints.put("/swingstore", UploadEndpoints::swingStore);
		endpoints.put("media-a.storage.example", UploadEndpoints::modelFile);
		endpoints.put("media-b.storage.example", UploadEndpoints::encodedFile);
		endpoints.put("/get_video_info", UploadEndpoints::youTubeInfo);
		endpoints.put("/videoplayback", UploadEndpoints::youTubeStream);
		try {
			FtpStandIn.start();
		} catch (Exception e) {
			System.out.println("[stand-in FTP] not started: " + e);
		}
	}

	static Reply refused() {
		return Reply.lines("SwingID=0", "NewName=", "Status=1");
	}

	/** The app spaces its description as "%20" and then encodes it, so it arrives encoded twice. */
	static String description(Request r) throws Exception {
		return URLDecoder.decode(r.get("desc"), "UTF-8");
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	static String instructorName(WebServiceState s, String isa) {
		for (WebServiceState.Academy a : s.academies) {
			for (WebServiceState.Instructor i : a.instructors) {
				if (i.isa.equals(isa)) {
					return i.name;
				}
			}
		}
		return "";
	}

	/**
	 * Moves an uploaded file (and its thumbnail, memo and wrap-up) into the SwingStore under a new swing
	 * id and puts it in the locker; null when the file did not arrive whole.
	 */
	static WebServiceState.Swing register(WebServiceState s, String file, String size, String isa, String statusId,
			String instructor, String description, String academy) throws Exception {
		File upload = StandInStorage.upload(file);
		if (!upload.isFile() || !String.valueOf(upload.length()).equals(size)) {
			return null;
		}
		WebServiceState.Swing v = new WebServiceState.Swing();
		v.owner = isa;
		v.swingId = s.nextSwingId();
		v.path = v.swingId + file.substring(file.lastIndexOf('.'));
		v.description = description;
		v.statusId = statusId;
		v.instructor = instructor;
		v.academy = academy;
		Files.move(upload.toPath(), StandInStorage.swingStore(v.path).toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (String ext : new String[] {".jpg", ".caf", ".json", ".wvx"}) {
			File part = StandInStorage.upload(StandInStorage.stem(file) + ext);
			if (part.isFile()) {
				Files.move(part.toPath(), StandInStorage.swingStore(v.swingId + ext).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		s.lockerVideos.add(v);
		return v;
	}

	static Reply registered(WebServiceState.Swing v) {
		return v == null ? refused() : Reply.lines("SwingID=" + v.swingId, "NewName=" + v.path, "Status=0");
	}

	// A swing uploaded to an academy (siteid, ISA account) or to V1GA (V1GA account), assigned to an
	// instructor or left in the locker. A membership academy counts the swing off the subscription.
	static Reply newUpload(Request r, WebServiceState s) throws Exception {
		boolean isa = !r.get("siteid").isEmpty();
		WebServiceState.Account account = isa ? s.accountByIsa(r.get("account")) : s.accountByV1ga(r.get("account"));
		if (account == null) {
			return refused();
		}
		boolean assigned = r.get("Assign").equals("1");
		String academy = isa ? r.get("siteid") : "V1GA";
		WebServiceState.Swing v = register(s, r.get("file"), r.get("filesize"), account.isa, assigned ? "1" : "0",
				assigned ? instructorName(s, r.get("AssignTo")) : "", description(r), academy);
		Integer swings = account.subscriptions.get(academy);
		if (v != null && swings != null && swings > 0) {
			account.subscriptions.put(academy, swings - 1);
		}
		return registered(v);
	}

	// An instructor moves a swing into a student's locker (the student by email).
	static Reply moveToStudent(Request r, WebServiceState s) throws Exception {
		WebServiceState.Account student = s.accountByEmail(r.get("StudentEmail"));
		if (student == null) {
			return refused();
		}
		return registered(register(s, r.get("file"), r.get("filesize"), student.isa, "0", instructorName(s, r.get("InstructorID")),
				description(r), r.get("SiteID")));
	}

	// A lesson: its video came in over FTP as "<SwingID>.<ext>" ("-" leads the id unless the student sent
	// the swing in from afar); it goes to the student's locker as a finished lesson (status 3).
	static Reply sendLesson(Request r, WebServiceState s) throws Exception {
		WebServiceState.Account student = s.accountByEmail(r.get("StudentEmail"));
		String file = null;
		for (String ext : new String[] {".mp4", ".3gp", ".mov"}) {
			if (StandInStorage.upload(r.get("SwingID") + ext).isFile()) {
				file = r.get("SwingID") + ext;
			}
		}
		if (student == null || file == null) {
			return refused();
		}
		WebServiceState.Swing v = register(s, file, r.get("filesize"), student.isa, "3",
				instructorName(s, r.get("InstructorID")), description(r), r.get("SiteID"));
		if (v != null) {
			Map<String, String> lesson = new HashMap<String, String>(r.params);
			lesson.put("NewSwingID", v.swingId);
			s.lessonsSent.add(lesson);
		}
		return registered(v);
	}

	// Assigns a swing of the account's locker to an instructor.
	static Reply assign(Request r, WebServiceState s) {
		WebServiceState.Account account = s.accountByV1ga(r.get("AccountID"));
		for (WebServiceState.Swing v : s.lockerVideos) {
			if (account != null && v.owner.equals(account.isa) && v.swingId.equals(r.get("SwingID"))) {
				v.statusId = "1";
				v.instructor = instructorName(s, r.get("InstructorID"));
				return Reply.lines("OK");
			}
		}
		return Reply.lines("NotFound");
	}

	// The academies of a sport: the ones the account (ISA id) has joined, or all of them for -1; a lone
	// "0" when there are none.
	static Reply academies(Request r, WebServiceState s) {
		WebServiceState.Account account = s.accountByIsa(r.get("AccountID"));
		List<String> lines = new ArrayList<String>();
		for (WebServiceState.Academy a : s.academies) {
			boolean listed = r.get("AccountID").equals("-1") || (account != null && account.academies.contains(a.id));
			if (listed && (r.get("SportID").isEmpty() || a.sport.equals(r.get("SportID")))) {
				lines.add(a.id + "=" + WebService.clean(a.name));
			}
		}
		return lines.isEmpty() ? Reply.lines("0") : Reply.lines(lines.toArray(new String[0]));
	}

	static Reply academyAdd(Request r, WebServiceState s) {
		WebServiceState.Account account = s.accountByIsa(r.get("AccountID"));
		if (account == null || s.academy(r.get("AcademyID")) == null) {
			return Reply.lines("0");
		}
		if (!account.academies.contains(r.get("AcademyID"))) {
			account.academies.add(r.get("AcademyID"));
		}
		return Reply.lines(r.get("AcademyID"));
	}

	// An instructor's profile page; VCC tells whether the account (V1GA id, or ISA id with ISA=1) has a
	// card on file to pay for the lesson.
	static Reply instructorInfo(Request r, WebServiceState s) {
		WebServiceState.Account account = r.get("ISA").equals("1") ? s.accountByIsa(r.get("AccountID"))
				: s.accountByV1ga(r.get("AccountID"));
		for (WebServiceState.Academy a : s.academies) {
			for (WebServiceState.Instructor i : a.instructors) {
				if (i.isa.equals(r.get("ProID"))) {
					return Reply.lines("VCC=" + (account != null && StoreEndpoints.card(s, account) != null ? "1" : "0"), "<html><body>",
							"<h3>" + i.name + "</h3>", "<p>" + a.name + "</p>", "<p>Lesson: $" + i.price + "</p>", "</body></html>");
				}
			}
		}
		return Reply.lines("VCC=0", "<html><body><p>No such instructor.</p></body></html>");
	}

	static Reply membershipTest(Request r, WebServiceState s) {
		WebServiceState.Academy academy = s.academy(r.get("AcademyID"));
		WebServiceState.Account account = s.accountByIsa(r.get("AccountID"));
		Integer swings = account == null ? null : account.subscriptions.get(r.get("AcademyID"));
		return Reply.lines("Membership=" + (academy != null && academy.membership), "Subscription=" + (swings != null),
				"Trial=" + (academy != null && academy.trial), "Single=" + (academy == null ? 0 : academy.single),
				"Swings=" + (swings == null ? 0 : swings), "CustomerID=" + (account != null && StoreEndpoints.card(s, account) != null));
	}

	static Reply file(File file) throws Exception {
		String name = file.getName().toLowerCase();
		String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".wmv") ? "video/x-ms-wmv" : "video/mp4";
		return new Reply(200, type, Files.readAllBytes(file.toPath()));
	}

	static Reply notFound() {
		return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
	}

	// The SwingStore: what was uploaded and registered, and the videos and thumbnails of the lockers, the
	// catalogue and the feed.
	static Reply swingStore(Request r, WebServiceState s) throws Exception {
		String name = r.path.substring("/SwingStore/".length());
		File stored = StandInStorage.swingStore(name);
		if (stored.isFile()) {
			return file(stored);
		}
		for (List<WebServiceState.Swing> list : java.util.Arrays.asList(s.lockerVideos, s.catalogue, s.feed)) {
			for (WebServiceState.Swing v : list) {
				if (StandInStorage.stem(v.path).equals(StandInStorage.stem(name)) || (v.swingId + ".jpg").equals(name)) {
					return file(StandInStorage.made(stored));
				}
			}
		}
		return notFound();
	}

	// Models and drills: the stored ones and the catalogue's, by their Path.
	static Reply modelFile(Request r, WebServiceState s) throws Exception {
		String name = r.path.substring(1);
		boolean held = s.storedFiles.contains(name);
		for (WebServiceState.Swing v : s.catalogue) {
			held |= v.path.equals(name);
		}
		return held ? file(StandInStorage.made(StandInStorage.swingStore(name))) : notFound();
	}

	// A video encoded by the transcode queue, as "<name>.mp4", once its job has finished.
	static Reply encodedFile(Request r, WebServiceState s) throws Exception {
		String name = r.path.substring(1);
		for (WebServiceState.Encode job : s.encodes) {
			if (StandInStorage.stem(job.path).equals(StandInStorage.stem(name)) && name.endsWith(".mp4")
					&& ServiceEndpoints.status(job, s).equals("Finished")) {
				return file(StandInStorage.made(new File(StandInStorage.root(), "encoded/" + name)));
			}
		}
		return notFound();
	}

	// YouTube's video info: the streams of a known video, one mp4 among them, as its form-encoded fields.
	static Reply youTubeInfo(Request r, WebServiceState s) throws Exception {
		for (WebServiceState.YouTubeVideo v : s.youTube) {
			if (v.id.equals(r.get("video_id"))) {
				String stream = "http://www.youtube.com/videoplayback?id=" + v.id;
				String streams = "type=" + URLEncoder.encode("video/webm; codecs=\"vp8\"", "UTF-8") + "&quality=medium&url="
						+ URLEncoder.encode(stream + "&itag=43", "UTF-8") + ",type=" + URLEncoder.encode("video/mp4", "UTF-8")
						+ "&quality=medium&url=" + URLEncoder.encode(stream + "&itag=18", "UTF-8");
				return form("status=ok&title=" + URLEncoder.encode(v.title, "UTF-8") + "&url_encoded_fmt_stream_map="
						+ URLEncoder.encode(streams, "UTF-8"));
			}
		}
		return form("status=fail&errorcode=100&reason=" + URLEncoder.encode("This video is unavailable.", "UTF-8"));
	}

	static Reply form(String body) {
		return new Reply(200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
	}

	static Reply youTubeStream(Request r, WebServiceState s) throws Exception {
		for (WebServiceState.YouTubeVideo v : s.youTube) {
			if (v.id.equals(r.get("id")) && r.get("itag").equals("18")) {
				return file(StandInStorage.made(new File(StandInStorage.root(), "youtube/" + v.id + ".mp4")));
			}
		}
		return notFound();
	}
}
