package com.melvivik.tell;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.melvivik.tellintl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "externalProdThemeBenchmark";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.3.335";
  public static final Boolean OVERRIDE_NEXT = Boolean.parseBoolean("false");
  public static final Boolean OVERRIDE_NEXT_ON_CALIBRATION = BuildConfig.OVERRIDE_NEXT;
  public static final String BASIC_AUTH = "Basic <BASIC_AUTH_TOKEN>";
  public static final String FLAVOR_backend = "externalProd";
  public static final String FLAVOR_theme = "themeBenchmark";
}
