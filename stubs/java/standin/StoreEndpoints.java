// Stand-in for the web service's store and payment pages (see WebService): the store's items with what
// the account bought (xml_store2.asp), purchases reported by the app (store_purchase.asp), the store's
// pictures, the unlock app's price and Market
// countries (paypal_country.asp), payment cards (add_card.asp) and the academy membership pages the app
// shows in a WebView. Every answer comes from WebServiceState; XML has no whitespace between elements.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.WebService.Reply;
import standin.WebService.Request;
import standin.WebServiceState.Card;
import standin.WebServiceState.StoreItem;
import standin.WebServiceState.StorePurchase;
import standin.WebServiceState.Swing;

class StoreEndpoints {

	/** Card types as the app numbers them (its card-type list less the placeholder). */
	static final String[] CARD_TYPES = {"Visa", "MasterCard", "American Express", "Discover"};

	static final String MEMBERSHIP = "/academy/include/membership/";

	static void register(Map<String, WebService.Endpoint> endpoints) {
		endpoints.put("/android/xml_store2.asp", StoreEndpoints::store);
		endpoints.put("/android/store_purchase.asp", StoreEndpoints::purchase);
		endpoints.put("/catalog", StoreEndpoints::picture);
		endpoints.put("/v1store", StoreEndpoints::picture);
		endpoints.put("/android/paypal_country.asp", StoreEndpoints::unlockCountries);
		endpoints.put("/android/add_card.asp", StoreEndpoints::addCard);
		endpoints.put(MEMBERSHIP, StoreEndpoints::membership);
		endpoints.put(MEMBERSHIP + "create_customer.asp", StoreEndpoints::membership);
		endpoints.put(MEMBERSHIP + "update.asp", StoreEndpoints::membership);
	}

	// The sport's items (those of every academy and of the caller's), each with PurchasedFlag 1 when the
	// account has paid for it.
	static Reply store(Request r, WebServiceState s) {
		StringBuilder b = new StringBuilder("<Store>");
		for (StoreItem i : s.storeItems) {
			if (!i.sportId.equals(r.get("sportid")) || !(i.academyId.isEmpty() || i.academyId.equals(r.get("AcademyID")))) {
				continue;
			}
			StorePurchase p = s.purchase(r.get("PurchaseAccount"), i.storeId);
			b.append("<StoreRecord>");
			LockerEndpoints.element(b, "StoreID", i.storeId);
			LockerEndpoints.element(b, "AccountID", i.account);
			LockerEndpoints.element(b, "Title", i.title);
			LockerEndpoints.element(b, "Description", i.description);
			LockerEndpoints.element(b, "SportID", i.sportId);
			LockerEndpoints.element(b, "AcademyID", i.academyId);
			LockerEndpoints.element(b, "ItemType", i.itemType);
			LockerEndpoints.element(b, "Date", WebServiceState.LOADED - i.daysAgo * 86400L);
			LockerEndpoints.element(b, "PurchasedFlag", p != null && p.paid ? 1 : 0);
			LockerEndpoints.element(b, "Price", i.price);
			LockerEndpoints.element(b, "AndroidProductID", i.productId);
			LockerEndpoints.element(b, "URL", i.url);
			LockerEndpoints.element(b, "PackStoreIDs", i.packStoreIds);
			b.append("</StoreRecord>");
		}
		return LockerEndpoints.xml(b.append("</Store>"));
	}

	// A purchase reported: Delete=1 takes it back, else it is recorded pending; Paid=1 pays for nothing here.
	static Reply purchase(Request r, WebServiceState s) {
		String account = r.get("PurchaseAccount");
		if (s.accountByIsa(account) == null || s.storeItem(r.get("StoreID")) == null) {
			return Reply.lines("Error");
		}
		StorePurchase p = s.purchase(account, r.get("StoreID"));
		if (r.get("Delete").equals("1")) {
			s.purchases.remove(p);
			return Reply.lines(p == null ? "NotFound" : "Deleted");
		}
		if (p == null) {
			p = new StorePurchase();
			p.account = account;
			p.storeId = r.get("StoreID");
			s.purchases.add(p);
		}
		return Reply.lines(p.paid ? "Paid" : "Pending");
	}

	// catalog/<StoreID>.jpg (the list) and v1store/<StoreID>_hi.jpg (the preview): the item's picture.
	static Reply picture(Request r, WebServiceState s) throws Exception {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		String id = name.replace("_hi.jpg", "").replace(".jpg", "");
		if (s.storeItem(id) == null) {
			return LockerEndpoints.notFound(r);
		}
		return new Reply(200, "image/jpeg", LockerEndpoints.image(name, "jpg"));
	}

	static Reply unlockCountries(Request r, WebServiceState s) {
		List<String> lines = new ArrayList<String>();
		lines.add("Price=" + s.unlockPrice);
		lines.addAll(s.marketCountries);
		return Reply.lines(lines.toArray(new String[0]));
	}

	// A card for the account (the ISA id with ISA=1, else the V1GA id); it replaces any card on file.
	static Reply addCard(Request r, WebServiceState s) {
		boolean isa = r.get("ISA").equals("1");
		WebServiceState.Account account = isa ? s.accountByIsa(r.get("a")) : s.accountByV1ga(r.get("a"));
		String error = account == null ? "Unknown account" : takeCard(s, r, account, isa);
		return Reply.lines(error == null ? "CardAdded=True" : "CardAdded=False", "Error=" + WebService.clean(error));
	}

	/** Files the request's card for the account (under its ISA id or V1GA id); the reason it can't, or null. */
	static String takeCard(WebServiceState s, Request r, WebServiceState.Account account, boolean isa) {
		String number = r.get("Number").replaceAll("[ -]", "");
		int type = r.get("Type").matches("[0-3]") ? Integer.parseInt(r.get("Type")) : -1;
		if (!number.matches("\\d{12,19}") || type < 0 || r.get("CVV").isEmpty() || r.get("Name").trim().isEmpty()
				|| !r.get("ExpM").matches("\\d{1,2}") || !r.get("ExpY").matches("\\d{2,4}") || r.get("Zip").isEmpty()) {
			return "Card details incomplete";
		}
		s.cards.remove(card(s, account));
		Card c = new Card();
		c.account = isa ? account.isa : account.v1ga;
		c.isa = isa;
		c.type = CARD_TYPES[type];
		c.lastFour = number.substring(number.length() - 4);
		c.name = r.get("Name").trim();
		c.expiry = r.get("ExpM") + "/" + r.get("ExpY");
		c.zip = r.get("Zip");
		s.cards.add(c);
		return null;
	}

	/** The account's card on file, the one state the membership pages, test.asp and the profile page read. */
	static Card card(WebServiceState s, WebServiceState.Account account) {
		for (Card c : s.cards) {
			if (c.account.equals(c.isa ? account.isa : account.v1ga)) {
				return c;
			}
		}
		return null;
	}

	// The membership pages for AcademyID and the ISA AccountID: the index tells the account's card on
	// file; create_customer.asp and update.asp are the card form, which posts back to its own page.
	static Reply membership(Request r, WebServiceState s) {
		WebServiceState.Academy academy = s.academy(r.get("AcademyID"));
		WebServiceState.Account account = s.accountByIsa(r.get("AccountID"));
		if (academy == null || account == null) {
			return html(404, "<p>No such academy member.</p>");
		}
		String page = r.path.substring(r.path.lastIndexOf('/') + 1);
		String query = "?AcademyID=" + academy.id + "&amp;AccountID=" + account.isa;
		StringBuilder b = new StringBuilder("<h1>" + academy.name + " membership</h1><p>" + account.fullName + "</p>");
		if (!r.get("Number").isEmpty()) {
			String error = takeCard(s, r, account, true);
			b.append("<p>").append(error == null ? "Your card is saved." : error).append("</p>");
		}
		Card card = card(s, account);
		if (page.isEmpty()) {
			b.append(card == null ? "<p>No card on file. <a href=\"create_customer.asp" + query + "\">Add a card</a></p>"
					: "<p>Card on file: " + card.type + " ending " + card.lastFour + ". <a href=\"update.asp" + query
							+ "\">Update it</a></p>");
		} else {
			b.append("<form method=\"post\" action=\"").append(page).append(query).append("\">");
			for (String field : new String[] {"Name", "Number", "Type", "ExpM", "ExpY", "CVV", "Zip"}) {
				b.append("<p>").append(field).append(" <input name=\"").append(field).append("\"></p>");
			}
			b.append("<input type=\"submit\" value=\"Save card\"></form>");
		}
		return html(200, b.toString());
	}

	static Reply html(int status, String body) {
		return new Reply(status, "text/html", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
