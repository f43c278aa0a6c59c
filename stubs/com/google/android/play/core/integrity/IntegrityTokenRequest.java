// Stand-in for Play Integrity's com.google.android.play.core.integrity.IntegrityTokenRequest: the nonce a token is asked for.
package com.google.android.play.core.integrity;

public final class IntegrityTokenRequest {

    private final String nonce;

    private IntegrityTokenRequest(String nonce) {
        this.nonce = nonce;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String nonce() {
        return nonce;
    }

    /**
     * Takes only the nonce; Play Integrity's builder also sets a cloud project number.
     */
    public static final class Builder {

        private String nonce;

        private Builder() {
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public IntegrityTokenRequest build() {
            return new IntegrityTokenRequest(nonce);
        }
    }
}
