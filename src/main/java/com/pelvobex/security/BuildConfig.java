package com.pelvobex.security;

/** Build constants of the security module; this is a release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
