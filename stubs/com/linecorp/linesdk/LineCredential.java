// Stand-in for LINE SDK's com.linecorp.linesdk.LineCredential: the access token of a verified or new login.
package com.linecorp.linesdk;

/**
 * Holds no scopes, unlike LINE SDK's LineCredential, which also lists them.
 */
public class LineCredential {

    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
