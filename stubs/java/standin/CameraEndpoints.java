// Stand-in for the action camera's command port (80), which the web-service stand-in holds on
// 127.0.0.1: /bacpac/* and /camera/* go to the running ActionCamera (404 when none is up, as when
// no camera answers). p, sent as one %-escaped byte, is read back as that byte's value.
package standin;

import java.util.Map;

class CameraEndpoints {

	static void register(Map<String, WebService.Endpoint> endpoints) {
		endpoints.put("/bacpac", CameraEndpoints::command);
		endpoints.put("/camera", CameraEndpoints::command);
	}

	static WebService.Reply command(WebService.Request r, WebServiceState s) throws Exception {
		ActionCamera camera = ActionCamera.running();
		if (camera == null) {
			return new WebService.Reply(404, "text/plain", "no camera".getBytes("UTF-8"));
		}
		String p = r.get("p");
		return camera.command(r.path, r.get("t"), p.isEmpty() ? -1 : p.charAt(0));
	}
}
