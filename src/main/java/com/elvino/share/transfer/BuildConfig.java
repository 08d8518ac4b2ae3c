package com.elvino.share.transfer;

/** Build constants of the app, as its build makes them; this is a release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.elvino.share.transfer";
    public static final String BUILD_TYPE = "release";
}
