// Stand-in for the web service's locker, catalogue, feed and comment pages (see WebService): the
// user's locker as XML, its removals, the thumbnails of the swings, the models and
// drills catalogue, the academy feed as JSON pages, and the comment threads and ratings of its swings.
// Every answer comes from WebServiceState; XML has no whitespace between elements, as the app's
// parsers need. The video files themselves are the SwingStore's (UploadEndpoints).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.WebService.Reply;
import standin.WebService.Request;
import standin.WebServiceState.Swing;

class LockerEndpoints {

	/** Comments per page of retrieve_comments.php. */
	static final int COMMENT_PAGE = 5;

	static void register(Map<String, WebService.Endpoint> endpoints) {
		endpoints.put("/android/xml_locker2.asp", LockerEndpoints::locker);
		endpoints.put("/android/_mydelete.asp", LockerEndpoints::remove);
		endpoints.put("/android/_myremove.asp", LockerEndpoints::remove);
		endpoints.put("/android/thumb_swingid3.asp", LockerEndpoints::thumb);
		endpoints.put("/android/thumb_swingid4.asp", LockerEndpoints::thumb);
		endpoints.put("/android/xml_locker_md_new2.asp", LockerEndpoints::catalogue);
		endpoints.put("/android/xml_locker_md_v1gp.asp", LockerEndpoints::catalogueV1gp);
		endpoints.put("/academy/include/json_feed2.asp", LockerEndpoints::feed);
		endpoints.put("/scripts/retrieve_comments.php", LockerEndpoints::retrieveComments);
		endpoints.put("/scripts/post_comment.php", LockerEndpoints::postComment);
		endpoints.put("/academy/include/_rating.asp", LockerEndpoints::rating);
		endpoints.put("/avatars", LockerEndpoints::avatar);
	}

	static Reply xml(StringBuilder body) {
		return new Reply(200, "text/xml", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void element(StringBuilder b, String name, Object text) {
		String t = text == null ? "" : text.toString().replace("&", "and").replace("<", "(").replace(">", ")");
		b.append('<').append(name).append('>').append(t).append("</").append(name).append('>');
	}

	// The account's locker: one LockerRecord per swing, Academy last.
	static Reply locker(Request r, WebServiceState s) {
		WebServiceState.Account account = s.account(r.get("V1GA_AccountID"), r.get("ISA_AccountID"));
		StringBuilder b = new StringBuilder("<Locker>");
		for (Swing v : s.lockerVideos) {
			if (account != null && v.owner.equals(account.isa)) {
				b.append("<LockerRecord>");
				element(b, "SwingID", v.swingId);
				element(b, "Path", v.path);
				element(b, "Description", v.description);
				element(b, "StatusID", v.statusId);
				element(b, "Instructor", v.instructor);
				element(b, "Date", v.date());
				element(b, "SportID", v.sportId);
				element(b, "Academy", v.academy);
				b.append("</LockerRecord>");
			}
		}
		return xml(b.append("</Locker>"));
	}

	// Takes the swing out of its locker (_myremove for the models a user holds, _mydelete otherwise).
	static Reply remove(Request r, WebServiceState s) {
		s.removals.add(new String[] {r.path.substring(r.path.lastIndexOf('/') + 1), r.get("AcademyID"), r.get("SwingID")});
		for (Swing v : s.lockerVideos) {
			if (v.swingId.equals(r.get("SwingID")) && v.academy.equals(r.get("AcademyID"))) {
				s.lockerVideos.remove(v);
				return WebService.Reply.lines("Deleted");
			}
		}
		return WebService.Reply.lines("NotFound");
	}

	static Reply thumb(Request r, WebServiceState s) throws Exception {
		Swing swing = s.swing(r.get("SwingID"));
		return swing == null ? notFound(r) : new Reply(200, "image/jpeg", image(swing.swingId, "jpg"));
	}


	static Reply notFound(Request r) {
		return new Reply(404, "text/plain", ("No such file: " + r.path).getBytes(StandardCharsets.UTF_8));
	}

	/** A picture of one colour, the colour taken from the name. */
	static byte[] image(String name, String format) throws Exception {
		BufferedImage image = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}

	static void catalogueRecord(StringBuilder b, Swing v) {
		b.append("<LockerRecord>");
		element(b, "SwingID", v.swingId);
		element(b, "Path", v.path);
		element(b, "Description", v.description);
		element(b, "StatusID", v.statusId);
		element(b, "Instructor", v.instructor);
		element(b, "Date", v.date());
		element(b, "Academy", v.academy);
		element(b, "StoreID", v.storeId);
		b.append("</LockerRecord>");
	}

	// The sport's models and drills of the models account; those of a store item only when the
	// PurchaseAccount has paid for it.
	static Reply catalogue(Request r, WebServiceState s) {
		StringBuilder b = new StringBuilder("<Locker>");
		for (Swing v : s.catalogue) {
			WebServiceState.StorePurchase p = s.purchase(r.get("PurchaseAccount"), v.storeId);
			if (!v.v1gp && v.sportId.equals(r.get("SportID")) && v.owner.equals(r.get("ModelsAccount"))
					&& (v.storeId.equals("0") || (p != null && p.paid))) {
				catalogueRecord(b, v);
			}
		}
		return xml(b.append("</Locker>"));
	}

	static Reply catalogueV1gp(Request r, WebServiceState s) {
		StringBuilder b = new StringBuilder("<Locker>");
		for (Swing v : s.catalogue) {
			if (v.v1gp) {
				catalogueRecord(b, v);
			}
		}
		return xml(b.append("</Locker>"));
	}

	static String timestamp(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(millis));
	}

	// Items first..last of the feed as a JSON array; "]" past its end, "Error" without an account.
	static Reply feed(Request r, WebServiceState s) {
		if (r.get("ISA_AccountID").isEmpty()) {
			return new Reply(200, "text/plain", "Error".getBytes(StandardCharsets.UTF_8));
		}
		int first = Integer.parseInt(r.get("first"));
		int last = Math.min(Integer.parseInt(r.get("last")), s.feed.size() - 1);
		if (first > last) {
			return new Reply(200, "text/plain", "]".getBytes(StandardCharsets.UTF_8));
		}
		JsonArray items = new JsonArray();
		for (Swing v : s.feed.subList(first, last + 1)) {
			List<WebServiceState.Comment> thread = s.comments.get(v.swingId);
			int count = thread == null ? 0 : thread.size();
			int sum = 0, n = 0;
			for (String[] rating : s.ratings) {
				if (rating[0].equals(v.swingId)) {
					sum += Integer.parseInt(rating[1]);
					n++;
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("swingid", v.swingId);
			o.addProperty("path", v.path);
			o.addProperty("desc", v.description);
			o.addProperty("statusid", v.statusId);
			o.addProperty("instructor", v.instructor);
			o.addProperty("date", String.valueOf(v.date()));
			o.addProperty("academyid", v.academy);
			o.addProperty("likes", String.valueOf(v.likes));
			o.addProperty("comments", String.valueOf(count));
			o.addProperty("rating", String.valueOf(n == 0 ? 0 : Math.round((float) sum / n)));
			WebServiceState.Comment lastReply = count == 0 ? null : thread.get(count - 1);
			o.addProperty("lastreplydate", lastReply == null ? "" : timestamp(lastReply.time));
			o.addProperty("lastreplyname", lastReply == null ? "" : s.commenters.get(lastReply.fedId));
			items.add(o);
		}
		return new Reply(200, "application/json", items.toString().getBytes(StandardCharsets.UTF_8));
	}

	// One page of the swing's thread from start_next on.
	static Reply retrieveComments(Request r, WebServiceState s) {
		List<WebServiceState.Comment> thread = s.comments.get(r.get("SwingID"));
		if (thread == null) {
			thread = new ArrayList<WebServiceState.Comment>();
		}
		int start = Math.min(Integer.parseInt(r.get("start_next")), thread.size());
		int next = Math.min(start + COMMENT_PAGE, thread.size());
		JsonArray replies = new JsonArray();
		for (WebServiceState.Comment c : thread.subList(start, next)) {
			JsonObject user = new JsonObject();
			user.addProperty("displayname", s.commenters.get(c.fedId));
			user.addProperty("avatar", "//secure.comments.example/avatars/" + Math.abs(c.fedId.hashCode()) + ".png");
			JsonObject reply = new JsonObject();
			reply.addProperty("body", c.body);
			reply.addProperty("ts", timestamp(c.time));
			reply.addProperty("likes", String.valueOf(c.likes));
			reply.add("user", user);
			replies.add(reply);
		}
		JsonObject o = new JsonObject();
		o.addProperty("size", String.valueOf(thread.size()));
		o.addProperty("start_next", String.valueOf(next));
		o.add("replies", replies);
		return new Reply(200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	// A first comment on a swing opens its thread ("ThreadCreated") and is then sent again; a
	// DisplayName registers the commenter's name.
	static Reply postComment(Request r, WebServiceState s) {
		if (s.swing(r.get("SwingID")) == null || r.get("FedID").isEmpty() || r.get("Comment").isEmpty()) {
			return WebService.Reply.lines("Error");
		}
		if (!r.get("DisplayName").isEmpty()) {
			s.commenters.put(r.get("FedID"), r.get("DisplayName"));
		}
		if (!s.comments.containsKey(r.get("SwingID"))) {
			s.comments.put(r.get("SwingID"), new ArrayList<WebServiceState.Comment>());
			return WebService.Reply.lines("ThreadCreated");
		}
		WebServiceState.Comment c = new WebServiceState.Comment();
		c.fedId = r.get("FedID");
		c.body = r.get("Comment");
		c.time = System.currentTimeMillis();
		s.comments.get(r.get("SwingID")).add(c);
		return WebService.Reply.lines("Posted");
	}

	static Reply rating(Request r, WebServiceState s) {
		if (s.swing(r.get("SwingID")) == null || !r.get("Rating").matches("[0-5]")) {
			return WebService.Reply.lines("Error");
		}
		s.ratings.add(new String[] {r.get("SwingID"), r.get("Rating")});
		return WebService.Reply.lines("OK");
	}

	static Reply avatar(Request r, WebServiceState s) throws Exception {
		return new Reply(200, "image/png", image(r.path, "png"));
	}
}
