// Stand-in for CyberLink for Java's UPnP device (org.cybergarage.upnp.Device), which no registry serves: a
// device read from its UPnP device description, with the members the app calls.
package org.cybergarage.upnp;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Device {
	private String manufacture;
	private final List<Service> services = new ArrayList<Service>();

	/** Reads the description's device and its services; false when it is not one. */
	public boolean loadDescription(String description) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document document = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(description.getBytes(StandardCharsets.UTF_8)));
			NodeList devices = document.getElementsByTagNameNS("*", "device");
			if (devices.getLength() == 0) {
				return false;
			}
			manufacture = text(document.getDocumentElement(), "manufacturer");
			String urlBase = text(document.getDocumentElement(), "URLBase");
			NodeList list = document.getElementsByTagNameNS("*", "service");
			for (int i = 0; i < list.getLength(); i++) {
				Element service = (Element) list.item(i);
				String control = text(service, "controlURL");
				services.add(new Service(text(service, "serviceType"), text(service, "serviceId"),
						urlBase.isEmpty() ? control : new URL(new URL(urlBase), control).toString()));
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static String text(Element parent, String name) {
		NodeList found = parent.getElementsByTagNameNS("*", name);
		return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
	}

	/** The device's manufacturer. */
	public String getManufacture() {
		return manufacture;
	}

	/** The service of that type or id, or null. */
	public Service getService(String name) {
		for (Service service : services) {
			if (service.is(name)) {
				return service;
			}
		}
		return null;
	}
}
