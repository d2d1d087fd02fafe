// Stand-in for CyberLink for Java's UPnP service (org.cybergarage.upnp.Service), which no registry serves: a
// service listed in a Device's description, with the members the app calls.
package org.cybergarage.upnp;

public class Service {
	private final String serviceType;
	private final String serviceId;
	private final String controlURL;

	Service(String serviceType, String serviceId, String controlURL) {
		this.serviceType = serviceType;
		this.serviceId = serviceId;
		this.controlURL = controlURL;
	}

	boolean is(String name) {
		return name.equals(serviceType) || name.equals(serviceId);
	}

	String getServiceType() {
		return serviceType;
	}

	String getControlURL() {
		return controlURL;
	}

	/** The service's action of that name, to be sent to its control URL. */
	public Action getAction(String name) {
		return new Action(this, name);
	}
}
