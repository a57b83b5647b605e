package app.alertpop;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.common.alertpop";
    public static final String BUILD_TYPE = "release";
}
