// Stand-in for part of the remote camera's SDK (com.draratro.scalar.webapi), which no registry serves: receives the camera's
// answer to actEnableMethods.
package com.draratro.scalar.webapi.service.accesscontrol.v1_0;

import com.draratro.mexi.webapi.Callbacks;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct.DeveloperKey;

public interface ActEnableMethodsCallback extends Callbacks {
	void returnCb(DeveloperKey key);
}
