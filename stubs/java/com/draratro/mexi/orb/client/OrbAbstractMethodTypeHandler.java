// Stand-in for part of the remote camera's SDK (com.draratro.mexi.orb.client), which no registry serves: the base of a handler of
// getMethodTypes; handleMethodType is the app's.
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.DefaultCallbacks;
import com.draratro.mexi.webapi.MethodTypeHandler;

public abstract class OrbAbstractMethodTypeHandler extends DefaultCallbacks implements MethodTypeHandler {
}
