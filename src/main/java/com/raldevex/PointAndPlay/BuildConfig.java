package com.raldevex.PointAndPlay;

public final class BuildConfig {
}
