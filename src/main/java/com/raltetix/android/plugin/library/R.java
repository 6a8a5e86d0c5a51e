package com.raltetix.android.plugin.library;

public final class R {
    private R() {}
}
