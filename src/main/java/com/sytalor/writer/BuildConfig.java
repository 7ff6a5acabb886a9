package com.sytalor.writer;

/**
 * 由 Gradle 自动生成，勿手动编辑。
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sytalor.writer";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.2.13";
}
