// Stand-in for Facebook's com.facebook.GraphResponse: the answer of a stand-in Graph request, with a connection that reports its HTTP code.
package com.facebook;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GraphResponse {

    private final HttpURLConnection connection;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(String graphPath, int responseCode, JSONObject jsonObject, FacebookRequestError error) {
        this.connection = new AnsweredConnection(graphPath, responseCode);
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /**
     * A connection that was answered locally; it only reports the response code.
     */
    private static final class AnsweredConnection extends HttpURLConnection {

        AnsweredConnection(String graphPath, int responseCode) {
            super(toUrl(graphPath));
            // Set straight into HttpURLConnection's protected field, which getResponseCode returns
            // without fetching anything; unlike a real connection, connect and disconnect here do
            // nothing.
            this.responseCode = responseCode;
        }

        private static URL toUrl(String graphPath) {
            try {
                String path = graphPath.startsWith("/") ? graphPath : "/" + graphPath;
                return new URL("https://graph.facebook.com" + path);
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public void connect() {
        }
    }
}
