package info.talmetor.rebus;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "info.talmetor.rebus.rebusukraine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ukraine";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "1.0.12";
}
