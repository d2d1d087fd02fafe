// Stand-in for the app's web service (see WebService): the account endpoints of login, join, forgotten
// password, the Facebook link, the pro app's academies and instructors, the sports list, and the contact
// form the pro app posts. Each answers from the stand-in's accounts and academies and changes them as the
// request asks; replies are in the formats V1GALogin, V1GAJoin, Upload and Dashboard read.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.WebService.Reply;
import standin.WebService.Request;

class AccountEndpoints {

	static void register(Map<String, WebService.Endpoint> endpoints) {
		endpoints.put("/android/_slogin.asp", AccountEndpoints::login);
		endpoints.put("/android/password.asp", AccountEndpoints::password);
		endpoints.put("/android/new_member_app.asp", AccountEndpoints::join);
		endpoints.put("/android/facebook_add.asp", AccountEndpoints::facebookAdd);
		endpoints.put("/android/instructor_academies.asp", AccountEndpoints::instructorAcademies);
		endpoints.put("/android/academies_pros_new.asp", AccountEndpoints::academyInstructors);
		endpoints.put("/android/v1sports_list.asp", AccountEndpoints::sports);
		endpoints.put("/forms/d/form_id_placeholder/formresponse", AccountEndpoints::contactForm);
	}

	// Login: both account ids when the password is right; ids "0" with the Exists flags telling a wrong
	// password from an unknown email.
	static Reply login(Request r, WebServiceState s) {
		WebServiceState.Account account = s.accountByEmail(r.get("Login"));
		if (account == null) {
			return Reply.lines("V1GA_Account=0", "ISA_Account=0", "V1GA_Exists=False", "ISA_Exists=False");
		}
		if (!account.password.equals(r.get("Password").trim())) {
			return Reply.lines("V1GA_Account=0", "ISA_Account=0", "V1GA_Exists=True", "ISA_Exists=True");
		}
		return Reply.lines("V1GA_Account=" + account.v1ga, "ISA_Account=" + account.isa,
				"FullName=" + WebService.clean(account.fullName), "V1GA_Exists=True", "ISA_Exists=True", "MA=0");
	}

	// Forgotten password: a reset mail goes out only to an email that has an account. The app compares the
	// whole body with NotSent.
	static Reply password(Request r, WebServiceState s) {
		if (s.accountByEmail(r.get("ForgotEmail")) == null) {
			return new Reply(200, "text/plain", "NotSent".getBytes(StandardCharsets.UTF_8));
		}
		s.passwordEmails.add(r.get("ForgotEmail").trim());
		return Reply.lines("Sent");
	}

	// Join: a new account with the next ids; -1/-1 when the email has one already, -2 when the
	// request is not one the service can take.
	static Reply join(Request r, WebServiceState s) {
		String email = r.get("Email").trim();
		if (s.accountByEmail(email) != null) {
			return Reply.lines("V1GA_Account=-1", "ISA_Account=-1");
		}
		if (email.isEmpty() || r.get("Password").isEmpty() || !r.get("Password").equals(r.get("ConfirmPW"))) {
			return Reply.lines("V1GA_Account=-2", "ISA_Account=-2");
		}
		int v1ga = 1000, isa = 2000;
		for (WebServiceState.Account a : s.accounts) {
			v1ga = Math.max(v1ga, Integer.parseInt(a.v1ga));
			isa = Math.max(isa, Integer.parseInt(a.isa));
		}
		WebServiceState.Account account = new WebServiceState.Account();
		account.v1ga = String.valueOf(v1ga + 1);
		account.isa = String.valueOf(isa + 1);
		account.email = email;
		account.password = r.get("Password").trim();
		account.fullName = (r.get("FirstName").trim() + " " + r.get("LastName").trim()).trim();
		s.accounts.add(account);
		return Reply.lines("V1GA_Account=" + account.v1ga, "ISA_Account=" + account.isa);
	}

	static Reply facebookAdd(Request r, WebServiceState s) {
		s.facebookLinks.add(new String[] {r.get("aid"), r.get("fb_id"), r.get("fb_gender"), r.get("fb_timezone"),
				r.get("fb_locale")});
		return Reply.lines("OK");
	}

	// The academies the instructor (by ISA id) teaches at; a lone "0" when there are none.
	static Reply instructorAcademies(Request r, WebServiceState s) {
		List<String> lines = new ArrayList<String>();
		for (WebServiceState.Academy a : s.academies) {
			for (WebServiceState.Instructor i : a.instructors) {
				if (i.isa.equals(r.get("AccountID"))) {
					lines.add(a.id + "=" + WebService.clean(a.name) + "=" + a.sport + "=" + a.youTube + "="
							+ a.facebook + "=" + a.twitter + "=" + a.mobile);
				}
			}
		}
		return lines.isEmpty() ? Reply.lines("0") : Reply.lines(lines.toArray(new String[0]));
	}

	// Instructors to send a swing to: for V1GA (or ALL) every instructor with a lesson price, otherwise the
	// academy's own, names with "+" for spaces, with the academy's name.
	static Reply academyInstructors(Request r, WebServiceState s) {
		String id = r.get("AcademyID");
		List<String> lines = new ArrayList<String>();
		for (WebServiceState.Academy a : s.academies) {
			for (WebServiceState.Instructor i : a.instructors) {
				if (id.equals("V1GA") || id.equals("ALL")) {
					lines.add(i.isa + "=" + WebService.clean(i.name) + "=" + i.price);
				} else if (a.id.equals(id)) {
					lines.add(i.isa + "=" + WebService.clean(i.name).replace(" ", "+") + "=" + WebService.clean(a.name));
				}
			}
		}
		return Reply.lines(lines.toArray(new String[0]));
	}

	static Reply sports(Request r, WebServiceState s) {
		List<String> lines = new ArrayList<String>();
		for (WebServiceState.Sport sport : s.sports) {
			lines.add(sport.id + "#" + sport.name + "#" + sport.modelsAccount);
		}
		return Reply.lines(lines.toArray(new String[0]));
	}

	// The contact form (a Google Form): its fields are kept as posted.
	static Reply contactForm(Request r, WebServiceState s) {
		if (r.params.isEmpty()) {
			return new Reply(400, "text/html", "<html><body>Empty form</body></html>".getBytes(StandardCharsets.UTF_8));
		}
		s.formResponses.add(new HashMap<String, String>(r.params));
		return new Reply(200, "text/html", "<html><body>Your response has been recorded.</body></html>"
				.getBytes(StandardCharsets.UTF_8));
	}
}
