package com.talmevio.crazysound.huantv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
