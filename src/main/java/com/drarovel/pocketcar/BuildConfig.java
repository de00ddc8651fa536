package com.drarovel.pocketcar;

public final class BuildConfig {
}
