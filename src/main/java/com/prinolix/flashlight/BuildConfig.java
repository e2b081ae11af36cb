package com.prinolix.flashlight;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.prinolix.utils.flashlight.pro";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "pro";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.01";
    public static final boolean FULL_VERSION = Boolean.parseBoolean("true");
    public static final boolean SHOW_AD = Boolean.parseBoolean("false");
    public static final boolean TEST_AD = Boolean.parseBoolean("false");
}
