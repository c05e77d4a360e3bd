package co.quadetor.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "co.quadetor.app.exampletenant";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "exampletenant";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.2.3";
  public static final boolean isModernStyle = true;
  public static final boolean isHiddenHeaderCmsArticle = false;
  public static final String TENANT_NAME = "ExampleTenant";
  @Deprecated
  public static final String PACKAGE_NAME = "co.quadetor.app.exampletenant";
}
