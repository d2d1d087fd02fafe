// Stand-in for part of the remote camera's SDK (com.draratro.mexi.webapi), which no registry serves: receives the API versions a
// service offers.
package com.draratro.mexi.webapi;

public interface VersionHandler extends Callbacks {
	void handleVersions(String[] versions);
}
