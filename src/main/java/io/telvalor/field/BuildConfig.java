package io.telvalor.field;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.telvalor.field";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.0-32c37aff";
  public static final String DEFAULT_SERVER_URL = "https://server.example";
  public static final int VERSION_CODE = 129;
}
