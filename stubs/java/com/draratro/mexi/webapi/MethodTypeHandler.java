// Stand-in for part of the remote camera's SDK (com.draratro.mexi.webapi), which no registry serves: receives each method a
// service offers in a version, with its parameter and result types.
package com.draratro.mexi.webapi;

public interface MethodTypeHandler extends Callbacks {
	void handleMethodType(String name, String[] parameterTypes, String[] resultTypes, String version);
}
