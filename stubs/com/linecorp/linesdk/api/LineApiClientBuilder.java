// Stand-in for LINE SDK's com.linecorp.linesdk.api.LineApiClientBuilder: builds a client over the tokens the stand-in login keeps.
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.auth.LineLoginApi;

public class LineApiClientBuilder {

    private final String channelId;

    /**
     * Context unused; an empty channel id, which LINE SDK rejects, passes here.
     */
    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public LineApiResponse<LineCredential> verifyToken() {
                String token = LineLoginApi.getStoredToken(channelId);
                if (token == null) {
                    return LineApiResponse.createAsError(new LineApiError(401, "no access token for channel " + channelId));
                }
                return LineApiResponse.createAsSuccess(new LineCredential(new LineAccessToken(token)));
            }

            @Override
            public LineApiResponse<?> logout() {
                LineLoginApi.clearStoredToken(channelId);
                return LineApiResponse.createAsSuccess(null);
            }
        };
    }
}
