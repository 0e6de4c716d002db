package com.lorbeno.multipl;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
