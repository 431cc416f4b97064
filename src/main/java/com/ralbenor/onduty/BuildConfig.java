package com.ralbenor.onduty;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
