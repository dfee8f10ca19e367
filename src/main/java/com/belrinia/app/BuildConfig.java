package com.belrinia.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.belrinia.app";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "0.2.0";

    // Defaults do projeto
    public static final String BASE_URL = "https://backend.example/";
    public static final int TRIAL_DIAS = 5;
}
