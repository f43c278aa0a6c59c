package com.lanrato.standin;

import org.junit.rules.ExternalResource;

/**
 * The SDK's server stand-in for a test class, in its own JVM (in Robolectric's JVM its security
 * provider takes over the JDK's TLS server code), on the port the build's proxy setting names.
 */
public class StandInServerRule extends ExternalResource {
    private Process server;

    @Override
    protected void before() throws Throwable {
        // The port comes from the https.proxyPort system property, and after() runs only if this
        // returns normally.
        server = StandInServer.startInOwnJvm(Integer.getInteger("https.proxyPort"));
    }

    @Override
    protected void after() {
        server.destroy();
    }
}
