package com.renralia.g.hatsu.en;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
