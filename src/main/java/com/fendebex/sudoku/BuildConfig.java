package com.fendebex.sudoku;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fendebex.sudoku";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cn";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "1.0.27";
  public static final String channel = "TapTap";
}
