package com.synezo.olympics;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
