package ch.tordadex.eskal;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ch.tordadex.foi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "foi";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.0.5";
  public static final String APPTYPE = "FULL";
  public static final String CHANNEL = "8";
}
