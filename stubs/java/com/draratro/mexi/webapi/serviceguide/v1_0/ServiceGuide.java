// Stand-in for part of the remote camera's SDK (com.draratro.mexi.webapi), which no registry serves: the service guide, which
// tells the protocols a service is reached by.
package com.draratro.mexi.webapi.serviceguide.v1_0;

public interface ServiceGuide {
	int getServiceProtocols(ProtocolHandler handler);
}
