package com.quateren.vyuan.net;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The body of one response, read as text whatever the status.
 */
public class Response {

    private final String body;

    public Response(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        // Reading the entity to its end closes it, which hands the connection back to the pool.
        body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
    }

    public JSONObject asJSONObject() throws ResponseException {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new ResponseException(e.getMessage(), e);
        }
    }
}
