package com.valmelia.apkrenamerholo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
