// Stand-in for CyberLink for Java's UPnP action (org.cybergarage.upnp.Action), which no registry serves: a
// service's action, sent as a SOAP request (HTTP POST with SOAPACTION) to the service's control URL, with
// the members the app calls.
package org.cybergarage.upnp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Action {
	private final Service service;
	private final String name;
	private final Map<String, String> arguments = new LinkedHashMap<String, String>();
	private final Map<String, String> results = new HashMap<String, String>();

	Action(Service service, String name) {
		this.service = service;
		this.name = name;
	}

	/**
	 * In this stub any name is stored and later sent, in the order set; CyberLink's own Action
	 * sets only arguments declared in the service description, ignores any other name, and sends
	 * inputs in that description's order.
	 */
	public void setArgumentValue(String name, String value) {
		arguments.put(name, value);
	}

	public void setArgumentValue(String name, int value) {
		arguments.put(name, Integer.toString(value));
	}

	/** Sends the action with its arguments in the order set; true when the service answered it. */
	public boolean postControlAction() {
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + name + " xmlns:u=\""
				+ service.getServiceType() + "\">");
		for (Map.Entry<String, String> argument : arguments.entrySet()) {
			body.append('<').append(argument.getKey()).append('>').append(escape(argument.getValue()))
					.append("</").append(argument.getKey()).append('>');
		}
		body.append("</u:").append(name).append("></s:Body></s:Envelope>");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(service.getControlURL()).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
			connection.setRequestProperty("SOAPACTION", "\"" + service.getServiceType() + "#" + name + "\"");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (connection.getResponseCode() != 200) {
				return false;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList reply;
			try (InputStream in = connection.getInputStream()) {
				reply = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", name + "Response");
			}
			if (reply.getLength() == 0) {
				return false;
			}
			for (Node out = reply.item(0).getFirstChild(); out != null; out = out.getNextSibling()) {
				if (out instanceof Element) {
					results.put(out.getLocalName(), out.getTextContent());
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** An output argument of the answered action. */
	public String getArgumentValue(String name) {
		return results.get(name);
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
