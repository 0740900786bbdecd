package com.lanririo.guimi;

/**
 * The build's constants (Gradle generated them; Maven does not).
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.lanririo.guimi.aif";
}
