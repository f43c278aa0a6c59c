// Stand-in for LINE SDK's com.linecorp.linesdk.auth.LineAuthenticationParams: the scopes a login asks for.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineAuthenticationParams {

    private final List<Scope> scopes;

    private LineAuthenticationParams(Builder builder) {
        this.scopes = Collections.unmodifiableList(new ArrayList<>(builder.scopes));
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    /**
     * Only scopes here; LINE SDK's builder also sets a nonce.
     */
    public static final class Builder {
        private List<Scope> scopes = new ArrayList<>();

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes == null ? new ArrayList<Scope>() : scopes;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(this);
        }
    }
}
