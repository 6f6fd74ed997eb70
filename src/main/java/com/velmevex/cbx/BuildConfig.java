package com.velmevex.cbx;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.velmevex.cbx";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final int VERSION_CODE = 128;

    public static final String VERSION_NAME = "4.5";
}
