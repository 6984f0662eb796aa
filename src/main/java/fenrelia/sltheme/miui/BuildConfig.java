package fenrelia.sltheme.miui;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fenrelia.sltheme.miui.transparent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "transparent";
  public static final int VERSION_CODE = 108;
  public static final String VERSION_NAME = "108";
}
