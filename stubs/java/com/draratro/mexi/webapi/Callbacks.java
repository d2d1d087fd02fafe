// Stand-in for part of the remote camera's SDK (com.draratro.mexi.webapi), which no registry serves: what every callback of a
// request gives the client: a name its reply function and status handler are kept under, a timeout, and the
// handler of an error or timeout.
package com.draratro.mexi.webapi;

public interface Callbacks {
	String getName();

	int getTimeoutTime();

	void handleStatus(int statusCode, String statusMessage);
}
