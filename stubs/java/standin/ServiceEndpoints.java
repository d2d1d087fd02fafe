// Stand-in for the web service's pages behind the app's background jobs (see WebService): the
// transcode queue (encode.asp), answered from WebServiceState.
package standin;

import java.util.Map;

class ServiceEndpoints {

	static void register(Map<String, WebService.Endpoint> endpoints) {
		endpoints.put("/android/encode.asp", ServiceEndpoints::encode);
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
}
