// Stand-in for LINE SDK's com.linecorp.linesdk.LineAccessToken: the token string of a stand-in login.
package com.linecorp.linesdk;

public class LineAccessToken {

    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
