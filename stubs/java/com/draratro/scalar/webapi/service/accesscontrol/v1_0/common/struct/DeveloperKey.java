// Stand-in for part of the remote camera's SDK (com.draratro.scalar.webapi), which no registry serves: the key the camera answers
// actEnableMethods with.
package com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct;

public class DeveloperKey {
	public String dg;
}
