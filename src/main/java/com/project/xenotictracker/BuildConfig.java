package com.project.xenotictracker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.project.xenotictracker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gtcTracker";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "2.1.49";
  public static final String BASE_URL = "https://tracker.example/";
  public static final String APP_NAME = "Xenotic";
}
