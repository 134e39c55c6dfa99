package syronor.execreate.amaterasu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "syronor.execreate.amaterasu";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.6g";
  public static final int VERSION_CODE = 106;
}
