package com.almefen.q360.netlib.core;

/**
 * Fixed values of the SDK.
 */
public class Const {
    public static class Api {
        private static final String LOGIN_BASE_URL = "https://login.voice.example/v1";
        private static final String API_BASE_URL = "https://api.voice.example/v1";

        /** [0] the login server, [1] the speech API (directives, events, ping). */
        public static String[] baseUrls() {
            return new String[]{LOGIN_BASE_URL, API_BASE_URL};
        }
    }
}
