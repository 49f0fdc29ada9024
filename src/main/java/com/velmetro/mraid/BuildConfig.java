package com.velmetro.mraid;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
