package com.syvonia.roundclockwidget;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
