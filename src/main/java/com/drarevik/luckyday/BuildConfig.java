package com.drarevik.luckyday;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
