package com.torberio.scoopnews;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
