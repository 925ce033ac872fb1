package com.raldevex.atarspacekit;

public final class BuildConfig {
}
