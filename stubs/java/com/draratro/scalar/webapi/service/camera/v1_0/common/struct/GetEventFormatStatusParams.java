// Stand-in for part of the remote camera's SDK (com.draratro.scalar.webapi.service.camera.v1_0.common.struct), which no registry serves: a struct of the camera API; each public field is the JSON key of the same name.
package com.draratro.scalar.webapi.service.camera.v1_0.common.struct;

public class GetEventFormatStatusParams {
	public String type;
	public String formatResult;
}
