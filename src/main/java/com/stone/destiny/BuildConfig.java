package com.stone.destiny;

/**
 * Build constants of the app (release build).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
