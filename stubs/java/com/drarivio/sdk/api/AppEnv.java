package com.drarivio.sdk.api;

/**
 * Stand-in for the keep-alive library's build settings, which no registry serves: its utilities
 * log only in a debug build, and this one is a release build.
 */
public class AppEnv {
    public static final boolean DEBUG = false;
}
