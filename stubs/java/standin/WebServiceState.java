// Stand-in for the app's web service (see WebService): the state it answers from, seeded from
// stubs/webservice-seed.json and changed by the requests it serves.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebServiceState {

	static final long LOADED = System.currentTimeMillis() / 1000;

	public String appVersion;
	public Map<String, String> appSettings = new HashMap<String, String>();
	public List<Account> accounts = new ArrayList<Account>();
	public List<Academy> academies = new ArrayList<Academy>();
	public List<Affiliate> affiliates = new ArrayList<Affiliate>();
	public List<Sport> sports = new ArrayList<Sport>();
	/** Password emails asked for: the address each went to. */
	public List<String> passwordEmails = new ArrayList<String>();
	/** Facebook profiles linked: account name, Facebook id, gender, timezone, locale. */
	public List<String[]> facebookLinks = new ArrayList<String[]>();
	/** Contact forms posted: each form's fields by name. */
	public List<Map<String, String>> formResponses = new ArrayList<Map<String, String>>();
	/** Push registrations received: package, registration id and the user's account name. */
	public List<String[]> pushRegistrations = new ArrayList<String[]>();
	/** First-run page openings: app id, device id, account name. */
	public List<String[]> installs = new ArrayList<String[]>();
	/** The transcode queue (encode.asp), and how long encoding one video takes. */
	public List<Encode> encodes = new ArrayList<Encode>();
	public long encodeMillis;
	/** The swings in the users' lockers; owner is the account's ISA id. */
	public List<Swing> lockerVideos = new ArrayList<Swing>();
	/** The models ("NO NAME") and drills ("iPhone Models") catalogue; v1gp ones are V1 Golf Plus models. */
	public List<Swing> catalogue = new ArrayList<Swing>();
	/** The academy feed, newest first. */
	public List<Swing> feed = new ArrayList<Swing>();
	/** Comment threads by SwingID. */
	public Map<String, List<Comment>> comments = new HashMap<String, List<Comment>>();
	/** Commenters' display names by their FedID (e-mail). */
	public Map<String, String> commenters = new HashMap<String, String>();
	/** Ratings received: SwingID, rating. */
	public List<String[]> ratings = new ArrayList<String[]>();
	/** Locker removals received: endpoint, AcademyID, SwingID. */
	public List<String[]> removals = new ArrayList<String[]>();
	/** The pro inbox's answers received: page (vaccept.asp or vreject.asp), SwingID, InstructorID, SiteID. */
	public List<String[]> inboxAnswers = new ArrayList<String[]>();

	public static class Account {
		public String v1ga, isa, email, password, fullName, androidUser, phone = "";
		public boolean paid, v1golfPlus, cardOnFile;
	}

	public static class Academy {
		public String id, name, sport, splashVersion, splashColor;
		public String youTube = "0", facebook = "0", twitter = "0", mobile = "0";
		public List<Instructor> instructors = new ArrayList<Instructor>();
	}

	public static class Instructor {
		public String isa, name, price = "0";
		public boolean authorized, locked, notify;
		/** The instructor's students: their accounts' ISA ids. */
		public List<String> students = new ArrayList<String>();
	}

	public static class Sport {
		public String id, name, modelsAccount;
	}

	public static class Swing {
		public String owner, swingId, path, description, statusId, instructor, sportId, academy, storeId;
		public int daysAgo, likes;
		public boolean v1gp;
		/** Unix seconds when the instructor accepted it for a lesson; 0 until then. */
		public long accepted;

		/** Unix seconds; the seed gives the age in days, counted from when the stand-in was loaded. */
		public long date() {
			return LOADED - daysAgo * 86400L;
		}
	}

	public static class Comment {
		public String fedId, body;
		public long time;
		public int likes;
	}

	public static class Affiliate {
		public String appId, affiliate, academy, sport;
	}

	/** A queued encode: the video's path, and the push id and package to tell when it is done. */
	public static class Encode {
		public String mediaId, path, pushId, packageName;
		public long queued;
	}

	public synchronized Account accountByIsa(String isa) {
		for (Account a : accounts) {
			if (a.isa.equals(isa)) {
				return a;
			}
		}
		return null;
	}

	public synchronized Account accountByEmail(String email) {
		for (Account a : accounts) {
			if (a.email.equalsIgnoreCase(email.trim())) {
				return a;
			}
		}
		return null;
	}

	public synchronized Account accountByV1ga(String v1ga) {
		for (Account a : accounts) {
			if (a.v1ga.equals(v1ga)) {
				return a;
			}
		}
		return null;
	}

	public synchronized Encode encodeByPath(String path) {
		for (Encode e : encodes) {
			if (e.path.equals(path)) {
				return e;
			}
		}
		return null;
	}

	public synchronized Encode encodeByMediaId(String mediaId) {
		for (Encode e : encodes) {
			if (e.mediaId.equals(mediaId)) {
				return e;
			}
		}
		return null;
	}

	public synchronized Swing lockerVideoByPath(String path) {
		for (Swing v : lockerVideos) {
			if (v.path.equals(path)) {
				return v;
			}
		}
		return null;
	}

	public synchronized Account accountByAndroidUser(String user) {
		for (Account a : accounts) {
			if (a.androidUser.equals(user)) {
				return a;
			}
		}
		return null;
	}

	/** The account with either id, "0" matching none. */
	public synchronized Account account(String v1ga, String isa) {
		for (Account a : accounts) {
			if ((!"0".equals(v1ga) && a.v1ga.equals(v1ga)) || (!"0".equals(isa) && a.isa.equals(isa))) {
				return a;
			}
		}
		return null;
	}

	/** A swing of the lockers, the catalogue or the feed. */
	public synchronized Swing swing(String swingId) {
		for (List<Swing> list : Arrays.asList(lockerVideos, catalogue, feed)) {
			for (Swing s : list) {
				if (s.swingId.equals(swingId)) {
					return s;
				}
			}
		}
		return null;
	}

	public synchronized Academy academy(String id) {
		for (Academy a : academies) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}
}
