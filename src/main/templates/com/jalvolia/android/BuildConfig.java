package com.jalvolia.android;

/** Generated from src/main/templates by maven-resources-plugin filtering. */
public final class BuildConfig {
    public static final String API_BASE_URL = "${buildconfig.apiBaseUrl}";
    public static final String TENANT_VALUE = "${buildconfig.tenant}";
    public static final boolean DEBUG = ${buildconfig.debug};
    private BuildConfig() {}
}
