package com.lorbelia.riva;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorbelia.riva";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 1471;
  public static final String VERSION_NAME = "5.5";
  public static final String DEEPLINK_AUTH = "DEEPLINK_AUTH_PLACEHOLDER";
  public static final String GOOGLE_API = "GOOGLE_API_KEY_PLACEHOLDER";
  public static final boolean IS_HUAWEI = false;
}
