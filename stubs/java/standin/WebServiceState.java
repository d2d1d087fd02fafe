// Stand-in for the app's web service (see WebService): the state it answers from, seeded from
// stubs/webservice-seed.json and changed by the requests it serves.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebServiceState {

	public String appVersion;
	public Map<String, String> appSettings = new HashMap<String, String>();
	public List<Account> accounts = new ArrayList<Account>();
	public List<Academy> academies = new ArrayList<Academy>();
	public List<Affiliate> affiliates = new ArrayList<Affiliate>();
	/** Push registrations received: package, registration id and the user's account name. */
	public List<String[]> pushRegistrations = new ArrayList<String[]>();
	/** First-run page openings: app id, device id, account name. */
	public List<String[]> installs = new ArrayList<String[]>();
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

	public static class Account {
		public String v1ga, isa, email, password, fullName, androidUser;
		public boolean paid, v1golfPlus;
	}

	public static class Academy {
		public String id, name, sport, splashVersion, splashColor;
		public List<Instructor> instructors = new ArrayList<Instructor>();
	}

	public static class Instructor {
		public String isa, name;
		public boolean authorized, locked, notify;
	}

	public static class Swing {
		public String owner, swingId, path, description, statusId, instructor, sportId, academy, storeId;
		public int daysAgo, likes;
		public boolean v1gp;

		/** Unix seconds; the seed gives the age in days. */
		public long date() {
			return System.currentTimeMillis() / 1000 - daysAgo * 86400L;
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

	public synchronized Account accountByIsa(String isa) {
		for (Account a : accounts) {
			if (a.isa.equals(isa)) {
				return a;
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
