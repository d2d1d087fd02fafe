// Stand-in for part of the remote camera's SDK (com.draratro.mexi.orb.client.ifinterfaces.v1_0), which no registry serves: the base of an app callback.
package com.draratro.mexi.orb.client.ifinterfaces.v1_0;

import com.draratro.mexi.webapi.DefaultCallbacks;
import com.draratro.scalar.webapi.service.camera.v1_0.common.ReceiveEventCallback;

/** A callback with the default name, timeout and status handling; returnCb is the app's. */
public abstract class AbstractReceiveEventCallback extends DefaultCallbacks implements ReceiveEventCallback {
}
