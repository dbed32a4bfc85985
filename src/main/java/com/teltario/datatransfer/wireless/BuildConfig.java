package com.teltario.datatransfer.wireless;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String APPLICATION_ID = "com.teltario.datatransfer.wireless";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 53;
  public static final String VERSION_NAME = "53";
  // Field from default config.
  public static final String LIBRARY_PACKAGE_NAME = "com.teltario.datatransfer.wireless";
}
