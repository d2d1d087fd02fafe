// Stand-in for part of the remote camera's SDK (com.draratro.mexi.orb.client), which no registry serves: the base of a handler of
// getVersions; handleVersions is the app's.
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.DefaultCallbacks;
import com.draratro.mexi.webapi.VersionHandler;

public abstract class OrbAbstractVersionHandler extends DefaultCallbacks implements VersionHandler {
}
