package com.garlerix.TattooCamPro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
