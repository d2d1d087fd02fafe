// Stand-in for part of the remote camera's SDK (com.draratro.mexi.webapi), which no registry serves: the status of a request, as
// the client returns it and as the camera's error replies number it.
package com.draratro.mexi.webapi;

public enum Status {
	OK(0), ANY(1), TIMEOUT(2), ILLEGAL_ARGUMENT(3), ILLEGAL_STATE(7);

	private final int code;

	Status(int code) {
		this.code = code;
	}

	public int toInt() {
		return code;
	}
}
