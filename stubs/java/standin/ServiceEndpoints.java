// Stand-in for the web service's pages behind the app's background jobs (see WebService): the
// transcode queue (encode.asp) and the locker listing (xml_locker2.asp), answered from WebServiceState.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ServiceEndpoints {

	static void register(Map<String, WebService.Endpoint> endpoints) {
		endpoints.put("/android/encode.asp", ServiceEndpoints::encode);
		endpoints.put("/android/xml_locker2.asp", ServiceEndpoints::locker);
	}

	// The transcode queue. "Path" submits a locker video: one already encoded is ready ("Encoded=True"),
	// otherwise it is queued under a new MediaID, with the push id and package to tell when it is done.
	// "MediaID" asks for a job's status: Encoding until encodeMillis have passed since it was queued,
	// then Finished, or Error when no locker holds the video (or the job is unknown).
	static WebService.Reply encode(WebService.Request r, WebServiceState s) {
		if (!r.get("Path").isEmpty()) {
			WebServiceState.Encode job = s.encodeByPath(r.get("Path"));
			if (job != null && status(job, s).equals("Finished")) {
				return WebService.Reply.lines("Encoded=True");
			}
			if (job == null) {
				job = new WebServiceState.Encode();
				job.mediaId = String.valueOf(s.encodes.size() + 1);
				job.path = r.get("Path");
				job.queued = System.currentTimeMillis();
				s.encodes.add(job);
			}
			job.pushId = r.get("C2DM");
			job.packageName = r.get("Package");
			return WebService.Reply.lines("Encoded=False", "MediaID=" + job.mediaId);
		}
		WebServiceState.Encode job = s.encodeByMediaId(r.get("MediaID"));
		return WebService.Reply.lines("Status=" + (job == null ? "Error" : status(job, s)));
	}

	static String status(WebServiceState.Encode job, WebServiceState s) {
		if (s.lockerVideoByPath(job.path) == null) {
			return "Error";
		}
		return System.currentTimeMillis() - job.queued < s.encodeMillis ? "Encoding" : "Finished";
	}

	// The account's locker as compact XML (no whitespace between tags, Academy last in each record);
	// an unknown or logged-out account has an empty one.
	static WebService.Reply locker(WebService.Request r, WebServiceState s) {
		WebServiceState.Account account = s.accountByIsa(r.get("ISA_AccountID"));
		if (account == null) {
			account = s.accountByV1ga(r.get("V1GA_AccountID"));
		}
		List<WebServiceState.LockerVideo> videos = account == null ? null : s.lockers.get(account.isa);
		StringBuilder xml = new StringBuilder("<Locker>");
		for (WebServiceState.LockerVideo v : videos == null ? new ArrayList<WebServiceState.LockerVideo>() : videos) {
			WebServiceState.Academy academy = s.academy(v.Academy);
			xml.append("<LockerRecord>").append(element("SwingID", v.SwingID)).append(element("Path", v.Path))
					.append(element("Description", v.Description)).append(element("StatusID", v.StatusID))
					.append(element("Instructor", v.Instructor)).append(element("Date", v.Date))
					.append(element("SportID", academy == null ? "" : academy.sport))
					.append(element("Academy", v.Academy)).append("</LockerRecord>");
		}
		xml.append("</Locker>");
		return new WebService.Reply(200, "text/xml", xml.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	static String element(String name, String text) {
		String value = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + value + "</" + name + ">";
	}
}
