// Stand-in for part of the remote camera's SDK (com.draratro.mexi.webapi), which no registry serves: receives a service's name
// and its protocols.
package com.draratro.mexi.webapi.serviceguide.v1_0;

import com.draratro.mexi.webapi.Callbacks;

public interface ProtocolHandler extends Callbacks {
	void handleProtocols(String service, String[] protocols);
}
