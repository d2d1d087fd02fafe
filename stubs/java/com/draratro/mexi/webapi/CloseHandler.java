// Stand-in for part of the remote camera's SDK (com.draratro.mexi.webapi), which no registry serves: told the status of closing
// the connection.
package com.draratro.mexi.webapi;

public interface CloseHandler extends Callbacks {
}
