// Stand-in for Facebook's com.facebook.FacebookRequestError: why a stand-in Graph request failed.
package com.facebook;

public final class FacebookRequestError {

    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
