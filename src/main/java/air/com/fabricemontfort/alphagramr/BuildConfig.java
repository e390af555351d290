package air.com.fabricemontfort.alphagramr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "air.com.fabricemontfort.alphagramr";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3060936;
  public static final String VERSION_NAME = "3.6.936 (Signy)";
}
