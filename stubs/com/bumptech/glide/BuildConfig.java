// Stand-in for Glide's BuildConfig (com.bumptech.glide), absent from the glide 4.12.0 jar: only DEBUG is read, and a
// released Glide is not a debug build.
package com.bumptech.glide;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    private BuildConfig() {
    }
}
