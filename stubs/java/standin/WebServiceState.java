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

	/** Files the storage hosts hold besides the lockers' videos (models and drills), by name. */
	public List<String> storedFiles = new ArrayList<String>();
	/** The videos YouTube's get_video_info knows. */
	public List<YouTubeVideo> youTube = new ArrayList<YouTubeVideo>();
	/** Lessons sent (vanalysis2.asp): each request's fields by name. */
	public List<Map<String, String>> lessonsSent = new ArrayList<Map<String, String>>();
	/** The FTP upload server refuses every file while set (as when its disk is full). */
	public boolean ftpRefuse;
	/** The FTP upload server drops the session once a file passes this many bytes; 0 never. */
	public long ftpDropAfter;
	/** The store's items (xml_store2.asp), and what the accounts bought there (store_purchase.asp). */
	public List<StoreItem> storeItems = new ArrayList<StoreItem>();
	public List<StorePurchase> purchases = new ArrayList<StorePurchase>();
	/** Payment cards on file (the seed's, add_card.asp and the membership pages); lessons bought from V1GA instructors need one. */
	public List<Card> cards = new ArrayList<Card>();
	/** The unlock app's price and the countries where it is sold through the Market (paypal_country.asp). */
	public String unlockPrice;
	public List<String> marketCountries = new ArrayList<String>();

	public static class Account {
		public String v1ga, isa, email, password, fullName, phone = "";
		/** A V1 Golf Plus member; no account is one unless a test sets it. */
		public boolean v1golfPlus;
		/** The academies the account has joined, and its swings left by academy where it subscribes. */
		public List<String> academies = new ArrayList<String>();
		public Map<String, Integer> subscriptions = new HashMap<String, Integer>();
	}

	public static class Academy {
		public String id, name, sport, splashVersion, splashColor;
		public String youTube = "0", facebook = "0", twitter = "0", mobile = "0";
		/** Membership academies charge per swing (single) unless the student subscribes; trial is free. */
		public boolean membership, trial;
		public float single;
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

	/** An item of the store; itemType -1 upgrade, 0 models, 1 drills, 2 hard goods (sold at url). */
	public static class StoreItem {
		public String storeId, account, title, description, sportId, academyId = "", itemType, price, productId = "",
				url = "", packStoreIds = "";
		public int daysAgo;
	}

	/** An account's purchase of a store item (its ISA id); pending, as the store answers, unless a test sets it paid. */
	public static class StorePurchase {
		public String account, storeId;
		public boolean paid;
	}

	/** A payment card: the account (V1GA or ISA id, as isa says), card type, last four digits, expiry, zip. */
	public static class Card {
		public String account, type, lastFour, name, expiry, zip;
		public boolean isa;
	}

	public static class Affiliate {
		public String appId, affiliate, academy, sport;
	}

	/** A queued encode: the video's path, and the push id and package to tell when it is done. */
	public static class Encode {
		public String mediaId, path, pushId, packageName;
		public long queued;
	}

	public static class YouTubeVideo {
		public String id, title;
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

	/** The next free swing id: one past the highest in any locker. */
	public synchronized String nextSwingId() {
		long max = 700;
		for (Swing v : lockerVideos) {
			max = Math.max(max, Long.parseLong(v.swingId));
		}
		return String.valueOf(max + 1);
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

	public synchronized StoreItem storeItem(String storeId) {
		for (StoreItem i : storeItems) {
			if (i.storeId.equals(storeId)) {
				return i;
			}
		}
		return null;
	}

	/** The account's purchase of the item, or null. */
	public synchronized StorePurchase purchase(String account, String storeId) {
		for (StorePurchase p : purchases) {
			if (p.account.equals(account) && p.storeId.equals(storeId)) {
				return p;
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
