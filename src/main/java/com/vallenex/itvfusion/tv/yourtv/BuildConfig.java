package com.vallenex.itvfusion.tv.yourtv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ca.sampleisp.android.devices";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sampleispVisualon";
  public static final int VERSION_CODE = 10319084;
  public static final String VERSION_NAME = "2.7.3-12081_3c65a94e6";
  // Fields from product flavor
  public static final String ANDROID_TV_DEVICE_TYPE = "stationary";
  public static final String FLAVOR_branding = "sampleisp";
  public static final String FLAVOR_player = "visualon";
  public static final String PLAYER_VERSION = "";
  public static final String PUSH_NOTIFICATIONS_ON_BACKGROUND_POLICY = "show_on_next_launch";
}
