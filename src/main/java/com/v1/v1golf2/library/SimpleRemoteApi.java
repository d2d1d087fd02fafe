package com.v1.v1golf2.library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the camera's Web API directly: each method is a JSON request {"method", "params", "id",
 * "version"} POSTed to the action-list URL of its service plus "/" and the service name. The reply
 * carries its values in "result", or "error" as [code, message]. A missing service, a failed
 * connection and unreadable JSON are IOExceptions.
 */
public class SimpleRemoteApi {

    private final ServerDevice mTargetServer;
    private int mRequestId = 1;

    public SimpleRemoteApi(ServerDevice target) {
        mTargetServer = target;
    }

    /** An error reply carries "error" in place of "result". */
    public static boolean isErrorReply(JSONObject replyJson) {
        return replyJson != null && replyJson.has("error");
    }

    /** The methods of the avContent service; the camera without that service throws. */
    public JSONObject getAvcontentMethodTypes() throws IOException {
        return call("avContent", "getMethodTypes", new JSONArray().put("1.0"), "1.0");
    }

    /** "Remote Shooting" or "Contents Transfer". */
    public JSONObject setCameraFunction(String cameraFunction) throws IOException {
        return call("camera", "setCameraFunction", new JSONArray().put(cameraFunction), "1.0");
    }

    /** The contents under the query's uri, as avContent lists them. */
    public JSONObject getContentList(JSONObject query) throws IOException {
        return call("avContent", "getContentList", new JSONArray().put(query), "1.3");
    }

    private JSONObject call(String service, String method, JSONArray params, String version) throws IOException {
        ServerDevice.ApiService api = mTargetServer.getApiService(service);
        if (api == null) {
            throw new IOException("the camera has no " + service + " service");
        }
        try {
            JSONObject request = new JSONObject().put("method", method).put("params", params)
                    .put("id", nextId()).put("version", version);
            HttpURLConnection connection = (HttpURLConnection) new URL(api.getActionListUrl() + "/" + service).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            try {
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(reply.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (JSONException e) {
            throw new IOException("unreadable reply to " + method + ": " + e.getMessage());
        }
    }

    private synchronized int nextId() {
        return mRequestId++;
    }
}
