package com.qihoo.mqtt.net.http;

import java.io.IOException;

/**
 * Responds to authentication challenges from the remote web or proxy server.
 */
public interface Authenticator {
    /**
     * An authenticator that makes no attempt to authenticate.
     */
    Authenticator NONE = new Authenticator() {
        @Override
        public Request2 authenticate(Route route, Response2 response) {
            return null;
        }
    };

    /**
     * Returns a request that satisfies the authentication challenge in
     * {@code response}, or null if the challenge cannot be satisfied.
     */
    Request2 authenticate(Route route, Response2 response) throws IOException;
}
