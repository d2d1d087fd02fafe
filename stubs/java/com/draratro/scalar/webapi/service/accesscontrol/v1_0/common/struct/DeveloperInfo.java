// Stand-in for part of the remote camera's SDK (com.draratro.scalar.webapi), which no registry serves: what actEnableMethods
// sends; the app fills no field of it.
package com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct;

public class DeveloperInfo {
}
