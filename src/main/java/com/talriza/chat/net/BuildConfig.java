package com.talriza.chat.net;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean ENABLE_TRANSITION_ANIM = true;
  public static final boolean ENABLE_APPINDEXING = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.talriza.chat.net";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "astore";
  public static final boolean closePreVideoCache = false;
}
