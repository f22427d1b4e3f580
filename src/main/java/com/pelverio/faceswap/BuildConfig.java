package com.pelverio.faceswap;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
