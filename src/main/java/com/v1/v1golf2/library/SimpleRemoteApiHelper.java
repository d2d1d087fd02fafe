package com.v1.v1golf2.library;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Calls of the Web API that take more than one value to make. */
public class SimpleRemoteApiHelper {

    /** The camera's memory card. */
    static final String STORAGE_URI = "storage:memoryCard1";
    private static final int MAX_CONTENTS = 100;

    /**
     * The contents of the memory card as one flat list, newest first; the reply's "result" holds
     * the list as its first value.
     */
    public static JSONObject getContentDateList(SimpleRemoteApi remoteApi) throws IOException {
        try {
            JSONObject query = new JSONObject().put("uri", STORAGE_URI).put("stIdx", 0).put("cnt", MAX_CONTENTS)
                    .put("view", "flat").put("sort", "descending");
            return remoteApi.getContentList(query);
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }
}
