// Stand-in for LINE SDK's com.linecorp.linesdk.api.LineApiClient: checks and drops the token kept by the stand-in login for one channel; nothing is contacted.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineCredential;

/**
 * Declares only verifyToken and logout of the many calls LINE SDK's client has.
 */
public interface LineApiClient {

    /**
     * Succeeds while a login of this channel holds a token.
     */
    LineApiResponse<LineCredential> verifyToken();

    LineApiResponse<?> logout();
}
