// Stand-in for the web service's pages behind the pro (instructor) app (see WebService): the instructor's
// inbox of swings sent for a lesson (xml_inbox.asp) and its answers (vaccept.asp, vreject.asp), the
// instructor's students (instructor_students.asp); the instructor's profile is UploadEndpoints' (instructor_getinfo.asp).
// A swing is in an instructor's inbox while it stands in a student's locker assigned to that instructor (its
// Instructor is the instructor's name at the swing's academy); the students are the academy instructor's
// list of account ids. Every answer comes from WebServiceState; XML has no whitespace between elements.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.WebService.Reply;
import standin.WebService.Request;
import standin.WebServiceState.Account;
import standin.WebServiceState.Instructor;
import standin.WebServiceState.Swing;

class ProEndpoints {

	static void register(Map<String, WebService.Endpoint> endpoints) {
		endpoints.put("/android/xml_inbox.asp", ProEndpoints::inbox);
		endpoints.put("/vaccept.asp", ProEndpoints::answer);
		endpoints.put("/vreject.asp", ProEndpoints::answer);
		endpoints.put("/android/instructor_students.asp", ProEndpoints::students);
	}

	/** The instructor (by ISA id) at the academy, or null. */
	static Instructor instructor(WebServiceState s, String academy, String isa) {
		WebServiceState.Academy a = s.academy(academy);
		if (a != null) {
			for (Instructor i : a.instructors) {
				if (i.isa.equals(isa)) {
					return i;
				}
			}
		}
		return null;
	}

	/** The swings in the lockers assigned to the instructor. */
	static List<Swing> assigned(WebServiceState s, String isa) {
		List<Swing> out = new ArrayList<Swing>();
		for (Swing v : s.lockerVideos) {
			Instructor i = instructor(s, v.academy, isa);
			if (i != null && i.name.equals(v.instructor)) {
				out.add(v);
			}
		}
		return out;
	}

	/** First name, last name. */
	static String[] names(Account a) {
		String[] split = a.fullName.split(" ", 2);
		return new String[] {split[0], split.length > 1 ? split[1] : ""};
	}

	// Every swing assigned to the instructor, whatever its status, with its student.
	static Reply inbox(Request r, WebServiceState s) {
		StringBuilder b = new StringBuilder("<Inbox>");
		for (Swing v : assigned(s, r.get("ISA_InstructorID"))) {
			Account student = s.accountByIsa(v.owner);
			String[] names = names(student);
			b.append("<LockerRecord>");
			LockerEndpoints.element(b, "SwingID", v.swingId);
			LockerEndpoints.element(b, "StatusID", v.statusId);
			LockerEndpoints.element(b, "FirstName", names[0]);
			LockerEndpoints.element(b, "LastName", names[1]);
			LockerEndpoints.element(b, "Description", v.description);
			LockerEndpoints.element(b, "DateUpload", v.date());
			if (v.accepted > 0) {
				LockerEndpoints.element(b, "DateAccept", v.accepted);
			}
			LockerEndpoints.element(b, "Path", v.path);
			LockerEndpoints.element(b, "Email", student.email);
			LockerEndpoints.element(b, "Academy", v.academy);
			LockerEndpoints.element(b, "SportID", v.sportId);
			LockerEndpoints.element(b, "AccountID", student.isa);
			LockerEndpoints.element(b, "Phone", student.phone);
			b.append("</LockerRecord>");
		}
		return LockerEndpoints.xml(b.append("</Inbox>"));
	}

	// Accepting takes the swing on (status 2, accepted now); rejecting hands it back to the student
	// unassigned (status 0). Only a swing still waiting in the instructor's inbox can be answered.
	static Reply answer(Request r, WebServiceState s) {
		String page = r.path.substring(r.path.lastIndexOf('/') + 1);
		s.inboxAnswers.add(new String[] {page, r.get("SwingID"), r.get("InstructorID"), r.get("SiteID")});
		for (Swing v : assigned(s, r.get("InstructorID"))) {
			if (v.swingId.equals(r.get("SwingID")) && v.academy.equals(r.get("SiteID"))
					&& Integer.parseInt(v.statusId) < 2) {
				if (page.equals("vaccept.asp")) {
					v.statusId = "2";
					v.accepted = System.currentTimeMillis() / 1000;
				} else {
					v.statusId = "0";
					v.instructor = "";
				}
				return Reply.lines("OK");
			}
		}
		return Reply.lines("Error");
	}

	// The instructor's students at the academy.
	static Reply students(Request r, WebServiceState s) {
		StringBuilder b = new StringBuilder("<Students>");
		Instructor i = instructor(s, r.get("AcademyID"), r.get("InstructorID"));
		for (String isa : i == null ? new ArrayList<String>() : i.students) {
			Account student = s.accountByIsa(isa);
			String[] names = names(student);
			b.append("<StudentRecord>");
			LockerEndpoints.element(b, "FirstName", names[0]);
			LockerEndpoints.element(b, "LastName", names[1]);
			LockerEndpoints.element(b, "Email", student.email);
			LockerEndpoints.element(b, "AccountID", student.isa);
			LockerEndpoints.element(b, "Phone", student.phone);
			b.append("</StudentRecord>");
		}
		return LockerEndpoints.xml(b.append("</Students>"));
	}
}
