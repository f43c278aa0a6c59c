// Stand-in for Facebook's com.facebook.FacebookAuthorizationException: a login that was refused.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
