// Stand-in for part of the remote camera's SDK (com.draratro.mexi.webapi), which no registry serves: told the status of opening
// the connection.
package com.draratro.mexi.webapi;

public interface OpenHandler extends Callbacks {
}
