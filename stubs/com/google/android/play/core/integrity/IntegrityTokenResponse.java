// Stand-in for Play Integrity's com.google.android.play.core.integrity.IntegrityTokenResponse: the token Play returns.
package com.google.android.play.core.integrity;

public abstract class IntegrityTokenResponse {

    public abstract String token();
}
