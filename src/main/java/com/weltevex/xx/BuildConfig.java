package com.weltevex.xx;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.itogame.eragp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1127421;
  public static final String VERSION_NAME = "24120309(760719.799944)";
}
