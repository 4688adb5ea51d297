package com.minotra.superdogdeluxe;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
