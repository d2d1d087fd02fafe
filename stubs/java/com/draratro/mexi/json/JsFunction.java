// Stand-in for part of the remote camera's SDK (com.draratro.mexi.json), which no registry serves: a function the client keeps
// under a name and calls with the values of a reply.
package com.draratro.mexi.json;

public abstract class JsFunction extends JsValue {
	private static final long serialVersionUID = 1L;

	public abstract JsValue invoke(JsArray args);
}
