// Stand-in for CyberLink for Java's UPnP device (org.cybergarage.upnp.Device), which no registry serves: a
// device read from its UPnP device description, with the members the app calls.
package org.cybergarage.upnp;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Device {
	private String manufacture;

	/** Reads the description's device; false when it is not one. */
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
			NodeList manufacturer = document.getElementsByTagNameNS("*", "manufacturer");
			manufacture = manufacturer.getLength() == 0 ? "" : manufacturer.item(0).getTextContent().trim();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The device's manufacturer. */
	public String getManufacture() {
		return manufacture;
	}
}
