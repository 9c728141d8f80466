package com.belterex.flashnotifications;

/**
 * Automatic class generated when project compiles.
 */

public final class BuildConfig {
	public static final String APPLICATION_ID = "com.belterex.flashnotifications";
	public static final String BUILD_TYPE = "release";
	public static final boolean DEBUG = false;
	public static final String VERSION_NAME = "2.2.0";
	public static final int VERSION_CODE = 220;
}
