package app.fragments;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "stone.custom";
    public final static String BUILD_TYPE = "release";
}
