// Stand-in for VK SDK's com.vk.api.sdk.exceptions.VKAuthException: why a stand-in login did not succeed.
package com.vk.api.sdk.exceptions;

public class VKAuthException extends Exception {

    private final int webViewError;
    private final String authError;

    public VKAuthException(int webViewError, String authError) {
        super(authError);
        this.webViewError = webViewError;
        this.authError = authError;
    }

    /**
     * A login the user left; the stand-in gives none.
     */
    public boolean isCanceled() {
        return webViewError == 0 && authError == null;
    }

    public String getAuthError() {
        return authError;
    }

    public int getWebViewError() {
        return webViewError;
    }
}
