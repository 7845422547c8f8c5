package com.caldetro.olehui;

public final class BuildConfig {
    public static final boolean DEBUG = true;

}
