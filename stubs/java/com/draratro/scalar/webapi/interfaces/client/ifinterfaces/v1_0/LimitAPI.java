// Stand-in for part of the remote camera's SDK (com.draratro.scalar.webapi), which no registry serves: the access-control API,
// which asks the camera to enable restricted methods.
package com.draratro.scalar.webapi.interfaces.client.ifinterfaces.v1_0;

import com.draratro.scalar.webapi.service.accesscontrol.v1_0.ActEnableMethodsCallback;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct.DeveloperInfo;

public interface LimitAPI {
	int actEnableMethods(DeveloperInfo info, ActEnableMethodsCallback callbacks);
}
