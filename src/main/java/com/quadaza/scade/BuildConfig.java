package com.quadaza.scade;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.scade.us";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "scade";
  public static final int VERSION_CODE = 362;
  public static final String VERSION_NAME = "13.14";
}
