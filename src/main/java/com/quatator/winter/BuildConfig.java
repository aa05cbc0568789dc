package com.quatator.winter;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.wintersurvival.zombie";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "winter";

  public static final int VERSION_CODE = 3;

  public static final String VERSION_NAME = "0.0.3";
}
