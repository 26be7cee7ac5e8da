package com.example.loseweight;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
