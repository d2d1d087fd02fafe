// Stand-in for part of the remote camera's SDK (com.draratro.mexi.webapi), which no registry serves: a client of one API over a
// connection to the camera.
package com.draratro.mexi.webapi;

public interface ServiceClient {
	String getClientName();

	String getClientVersion();

	int getVersions(VersionHandler handler);

	int getMethodTypes(String version, MethodTypeHandler handler);

	boolean isOpen();

	int open();

	int close();

	int onOpen(OpenHandler handler);

	int onClose(CloseHandler handler);
}
