package jp.ralnovio.abookplus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jp.ralnovio.saas.exframe";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "armv7";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.4.210";
  // Fields from build type: release
  public static final boolean isStoreProduct = false;
}
