// Stand-in for Facebook's com.facebook.FacebookException: the error type the Facebook callbacks receive.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
