// Stand-in for SafetyNet's com.google.android.gms.safetynet.SafetyNetApi: the attestation result.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    class AttestationResponse {

        private final String jwsResult;

        AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }
}
