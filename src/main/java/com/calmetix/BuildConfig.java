package com.calmetix;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
