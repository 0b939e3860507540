package com.telnevan.newsclient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
