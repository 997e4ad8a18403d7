package eu.dalbetix.app.portal;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "eu.dalbetix.app.portal.intent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "intent";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "2.4";
}
